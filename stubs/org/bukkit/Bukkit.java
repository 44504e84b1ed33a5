// Stand-in for the Minecraft server and its Bukkit API.
package org.bukkit;

import java.io.File;
import java.lang.reflect.Method;
import java.util.*;

import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.player.*;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Bukkit {
	public static final Map<String, List<String>> messages = new HashMap<>();
	public static final Map<String, PluginCommand> commands = new HashMap<>();
	private static final List<Player> players = new ArrayList<>();
	private static final List<Listener> listeners = new ArrayList<>();
	private static final World world = () -> "world";

	public static void main(String[] args) throws Exception {
		run(new File("."), new Scanner(System.in));
	}

	public static void run(File folder, Scanner in) throws Exception {
		messages.clear();
		commands.clear();
		players.clear();
		listeners.clear();
		Map<String, Map<String, ?>> description = new Yaml().load(Bukkit.class.getResourceAsStream("/plugin.yml"));
		description.get("commands").keySet().forEach(name -> commands.put(name, new PluginCommand(name)));
		JavaPlugin plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main"))).getConstructor().newInstance();
		plugin.dataFolder = new File(folder, "plugins/" + description.get("name"));
		plugin.onEnable();
		CommandSender console = new Sender("CONSOLE");
		String line;
		while (in.hasNextLine() && !(line = in.nextLine()).equals("stop")) {
			String[] words = line.split(" ", 3);
			try {
				if (line.startsWith("/")) {
					dispatch(console, line);
				} else if (words[0].equals("join")) {
					players.add(new Online(words[1]));
				} else if (words[0].equals("op")) {
					((Online) getPlayer(words[1])).op = true;
				} else {
					Player p = getPlayer(words[0]);
					PlayerEvent event;
					if (words[1].equals("move")) {
						String[] to = words[2].split(" ");
						event = new PlayerMoveEvent(p, p.getLocation(), new Location(world, Double.parseDouble(to[0]), Double.parseDouble(to[1]), Double.parseDouble(to[2])));
					} else if (words[1].equals("chat")) {
						event = new AsyncPlayerChatEvent(p, words[2]);
					} else {
						event = new PlayerCommandPreprocessEvent(p, line.substring(words[0].length() + 1));
					}
					for (Listener listener : listeners) {
						for (Method method : listener.getClass().getMethods()) {
							if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
								method.invoke(listener, event);
							}
						}
					}
					if (event.isCancelled()) {
						continue;
					} else if (event instanceof PlayerMoveEvent move) {
						((Online) p).location = move.getTo();
					} else if (event instanceof AsyncPlayerChatEvent) {
						players.forEach(other -> other.sendMessage("<" + p.getName() + "> " + event.getMessage()));
					} else {
						dispatch(p, event.getMessage());
					}
				}
			} catch (Exception e) {
				System.out.println(line + ": " + (e.getCause() == null ? e : e.getCause()));
			}
		}
	}

	private static void dispatch(CommandSender sender, String line) {
		String[] words = line.trim().substring(1).split(" ");
		PluginCommand command = commands.get(words[0]);
		if (command == null) {
			sender.sendMessage("Unknown command: " + words[0]);
		} else {
			// The executor's result is ignored here, while Bukkit sends the command's usage text
			// when it is false.
			command.executor.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	public static World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	public static Player getPlayer(String name) {
		Player found = null;
		for (Player p : players) {
			if (p.getName().equalsIgnoreCase(name)) {
				return p;
			} else if (found == null && p.getName().toLowerCase().startsWith(name.toLowerCase())) {
				found = p;
			}
		}
		return found;
	}

	public static PluginManager getPluginManager() {
		return (listener, plugin) -> listeners.add(listener);
	}

	static class Sender implements CommandSender {
		final String name;
		boolean op;

		Sender(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		/**
		 * Any permission gives the op flag here, while Bukkit checks each permission node.
		 */
		public boolean hasPermission(String permission) {
			return op;
		}

		public void sendMessage(String message) {
			messages.computeIfAbsent(name, k -> new ArrayList<>()).add(message);
			System.out.println("[" + name + "] " + message.replaceAll("§.", ""));
		}
	}

	static class Online extends Sender implements Player {
		Location location = new Location(world, 0, 64, 0);
		final UUID id = UUID.randomUUID();

		Online(String name) {
			super(name);
		}

		public Location getLocation() {
			return location;
		}

		/**
		 * Always succeeds and fires no event, while Bukkit's teleport fires a teleport event that
		 * can cancel it.
		 */
		public boolean teleport(Location to) {
			location = to;
			System.out.println(name + " teleported to " + to);
			return true;
		}

		/**
		 * This and the next two methods return fixed values, unlike a real player.
		 */
		public boolean getAllowFlight() {
			return false;
		}

		public float getFlySpeed() {
			return 0.1f;
		}

		public GameMode getGameMode() {
			return GameMode.SURVIVAL;
		}

		public UUID getUniqueId() {
			return id;
		}
	}
}
