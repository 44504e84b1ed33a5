/*
 * Handles the /check command and the listeners that go with it. An admin first runs "/check set"
 * to store their own location in config.yml, then "/check <player>" to teleport the player and
 * themselves there. That call saves the player's prior location by name in oldLocalization and
 * adds their UUID to blocked. While the UUID is in blocked, the three listeners may stop movement,
 * commands and chat, each according to its config flag. "/check <player> end" teleports the player
 * back and removes both entries.
 */
package com.telvidor.epiccheck;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class Check implements CommandExecutor, Listener {

	/**
	 * Maps a player's name to where they stood before their first check. Entries are removed when
	 * the check ends.
	 */
	public Map<String, Location> oldLocalization = new HashMap<>();
	/**
	 * Static, so all three listeners read one list, but each new Check replaces it with an empty
	 * one. Vector synchronizes its methods, which matters because chat events can arrive off the
	 * main thread.
	 */
	public static List<UUID> blocked;
	
	public Check() {
		blocked = new Vector<>();
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(cmd.getName().equalsIgnoreCase("check")) {
			if(!(sender instanceof Player)) {
				sender.sendMessage(EpicCheck.prefix + ChatColor.AQUA + "You must be on server!");
				return false;
			}
				if(!sender.hasPermission("ECheck.check")) {
					sender.sendMessage("You haven't permissions!");
					return false;
				} else {
					if(args.length == 0) {
						sender.sendMessage("/check set - Ustawia miejsce sprawdzania");	
						sender.sendMessage("/check <player> - Sprawdza gracza");		
						sender.sendMessage("/check <player> <end> - Kończy sprawdzanie");
					} else if(args.length == 1) {
						if(args[0].equalsIgnoreCase("set")) {
							// Saves the sender's own position as the check location.
							generateConfig(((Player)sender).getLocation());
							sender.sendMessage(EpicCheck.prefix + ChatColor.AQUA + "Place a check has been created!");
						} else { // /check <player>
							try {
								double x = EpicCheck.getInst().getConfig().getDouble("Check.Localization.X");
								double y = EpicCheck.getInst().getConfig().getDouble("Check.Localization.Y");
								double z = EpicCheck.getInst().getConfig().getDouble("Check.Localization.Z");	
								String wName = EpicCheck.getInst().getConfig().getString("Check.Localization.World");
								Location l = new Location(Bukkit.getWorld(wName), x, y, z);
								String pName = args[0];
								if(Bukkit.getPlayer(pName) != null) {
									Player p = Bukkit.getPlayer(pName);
									Player b = (Player)sender;
									// putIfAbsent runs before the teleport, so the saved spot is
									// the pre-check position. Checking the same player twice keeps
									// the first saved spot.
									oldLocalization.putIfAbsent(p.getName(), p.getLocation());
									p.teleport(l);
									b.teleport(l);		
									// Replaces & with the section sign so colour codes in config
									// text render. %admin% and %prefix% are placeholders.
									p.sendMessage(EpicCheck.getInst().getConfig().getString("Check.CheckMsgPlayer").replaceAll("&", "§").replace("%admin%", b.getName()).replace("%prefix%", EpicCheck.prefix));
									b.sendMessage(EpicCheck.prefix + ChatColor.GOLD + "Currently checking: "  + ChatColor.BLUE + p.getName());
									b.sendMessage(EpicCheck.prefix + ChatColor.GOLD + "Fly: " + p.getAllowFlight());
									b.sendMessage(EpicCheck.prefix + ChatColor.GOLD + "speed: " + p.getFlySpeed());
									b.sendMessage(EpicCheck.prefix + ChatColor.GOLD + "gamemode: " + p.getGameMode());									
									// A second check adds the UUID again; the removeIf on "end"
									// clears every copy.
									blocked.add(p.getUniqueId());
								} else {
									sender.sendMessage(EpicCheck.prefix + ChatColor.AQUA  +"This player is not present on the server!");
								}
								
							} catch (Exception e) {
								System.out.println("EpicCheck -> " + e.getMessage());
							}
					
						}
					} else if(args.length == 2) {
						if(args[1].equalsIgnoreCase("end")) {
							Player p = Bukkit.getPlayer(args[0]);
							if(p == null) {
								sender.sendMessage(EpicCheck.prefix + ChatColor.AQUA  +"This player is not present on the server!");
								return true;
							}
							// saved locations are keyed by the player's exact name
							Location staraLokalizacja = oldLocalization.getOrDefault(p.getName(), p.getLocation());
							p.teleport(staraLokalizacja);
							oldLocalization.remove(p.getName());
							p.sendMessage(EpicCheck.getInst().getConfig().getString("Check.EndMsgPlayer").replaceAll("&", "§").replace("%prefix%", EpicCheck.prefix));
							sender.sendMessage(EpicCheck.prefix + ChatColor.WHITE + " End of checking: " + p.getName());
							// removeIf drops every occurrence, unlike remove(Object), which drops
							// only the first.
							blocked.removeIf(p.getUniqueId()::equals);
						}
					}
				
			}
		}	
		// A false return makes Bukkit show the command's usage. With 0 or 1 args this is true.
		// With two args it is true only for "end", so "/check Steve foo" returns false. A third
		// argument makes it depend on args[1] alone.
		return args.length < 2 || args[1].equalsIgnoreCase("end");
	}
	
	@EventHandler
	public void onPlayerMoveEvent(PlayerMoveEvent event) {
		if(!EpicCheck.getInst().getConfig().getBoolean("Check.PlayerCanMove") && blocked.contains(event.getPlayer().getUniqueId())) {
			Location from = event.getFrom();
	        Location to = event.getTo();
	        Player p = event.getPlayer();
	        // Only X or Z block changes count, so jumping, falling and turning are allowed. Going
	        // from x 10.2 to 10.8 stays in block 10 and passes.
	        if (from.getBlockX() != to.getBlockX() || from.getBlockZ() != to.getBlockZ()) {
	        	// Teleporting back to from, as well as cancelling, moves the player to where the
	        	// move started.
	        	p.teleport(from);
	            p.sendMessage(EpicCheck.getInst().getConfig().getString("Check.PlayerCanNotMoveMessage").replaceAll("&", "§").replace("%prefix%", EpicCheck.prefix));
	            event.setCancelled(true);
	        }
		}
	}

	@EventHandler
	public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent e) {
		
		if(!EpicCheck.getInst().getConfig().getBoolean("Check.PlayerCanUseCommand") && blocked.contains(e.getPlayer().getUniqueId())) {
			Player p = e.getPlayer();
			List<String> cmdList = EpicCheck.getInst().getConfig().getStringList("Check.CMDMsgList");
			String message = e.getMessage();
			int space = message.indexOf(" ");
			// command name without the leading slash and any arguments
			String command = space == -1 ? message.substring(1) : message.substring(1, space);
			if(!cmdList.contains(command)) {
				p.sendMessage(EpicCheck.getInst().getConfig().getString("Check.CMDMsgPlayer").replaceAll("&", "§").replace("%prefix%", EpicCheck.prefix));
				e.setCancelled(true);
			}
				
		}
	}
	
	@EventHandler
	public void onPlayerChat(AsyncPlayerChatEvent e) {
		// Cancelling the event stops the message reaching other players; the sender gets the
		// configured notice instead.
		if(!EpicCheck.getInst().getConfig().getBoolean("Check.PlayerCanChat") && blocked.contains(e.getPlayer().getUniqueId())) {
			Player p = e.getPlayer();
			p.sendMessage(EpicCheck.getInst().getConfig().getString("Check.MSGSendMsgPlayer").replaceAll("&", "§").replace("%prefix%", EpicCheck.prefix));
			e.setCancelled(true);
		}
	}
	
	/**
	 * Copies config.yml line by line into config2.yml, rewriting the location lines. It then
	 * deletes config.yml, renames the copy over it and reloads. Any line containing "X:", "Y:",
	 * "Z:" or "World:" anywhere is rewritten with four-space indent, whatever its key. The checks
	 * run in that order.
	 */
	public void generateConfig(Location lo) {
		try {
		File configFile = new File(EpicCheck.getInst().getDataFolder(), "config2.yml");
		FileWriter w = new FileWriter(configFile);
		
		try {
			BufferedReader br = new BufferedReader(new FileReader(new File(EpicCheck.getInst().getDataFolder(), "config.yml")));
			  try {
			    String line;
			    while ((line = br.readLine()) != null) {
			    	if(line.contains("X:")) {
			    		w.write("    X: " + lo.getX() + "\n");
			    		continue;
			    	} else if(line.contains("Y:")) {
			    		w.write("    Y: " + lo.getY() + "\n");
			    		continue;
			    	} else if(line.contains("Z:")) {
			    		w.write("    Z: " + lo.getZ() + "\n");
			    		continue;
			    	} else if(line.contains("World:")) {
			    		w.write("    World: '" + lo.getWorld().getName() + "'\n");
			    		continue;
			    	}
			    	// Lines that match none of the keys are copied unchanged.
			    	w.write(line + "\n");
			    
			    }
			    br.close();
			  } catch (Exception e) {
				  // On a read error config.yml is left as it was, and the partly written
				  // config2.yml stays on disk.
				  System.out.println("EpicCheck -> " + e.getMessage());
			    if (br != null) {
			      br.close();
			    }
			    w.close();
			    return;
			  }
		} catch (IOException e) {
			System.out.println("EpicCheck -> " + e.getMessage());
			w.close();
			return;
		}
			
			w.close();
			// config.yml is deleted first because File.renameTo may fail on some platforms when
			// the target exists.
			new File(EpicCheck.getInst().getDataFolder(), "config.yml").delete();
			configFile.renameTo(new File(EpicCheck.getInst().getDataFolder(), "config.yml"));
			// Reloading makes later getConfig calls return the new coordinates.
			EpicCheck.getInst().reloadConfig();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}
	
}
