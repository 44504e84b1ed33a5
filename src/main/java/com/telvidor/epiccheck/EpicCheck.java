/*
 * Plugin entry point: onEnable keeps this instance for getInst, writes the default config, then
 * makes one Check object both the check command's executor and a registered event listener.
 */
package com.telvidor.epiccheck;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;

public class EpicCheck extends JavaPlugin {

	public static String prefix = ChatColor.GREEN + "[" + ChatColor.BLUE + "EpicCheck" + ChatColor.GREEN + "] ";
	private static EpicCheck inst;
	
	public static EpicCheck getInst() {
		return inst;
	}
	
	@Override
	public void onEnable() {
		inst = this;
		saveDefaultConfig();
		Check check = new Check();
		getCommand("check").setExecutor(check);
		Bukkit.getPluginManager().registerEvents(check, this);
	}
}
