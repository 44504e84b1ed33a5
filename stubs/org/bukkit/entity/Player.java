// Stand-in for Bukkit's Player.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;

/**
 * Declares only a few of Bukkit's Player methods.
 */
public interface Player extends CommandSender {
	Location getLocation();

	boolean teleport(Location location);

	boolean getAllowFlight();

	float getFlySpeed();

	GameMode getGameMode();

	UUID getUniqueId();
}
