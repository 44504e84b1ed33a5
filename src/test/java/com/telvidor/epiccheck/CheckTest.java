/*
 * End-to-end tests that feed Bukkit.run a script of console and player lines, then assert on the
 * messages recorded per sender name and on players' x positions. Each script starts with Admin
 * joining as operator and Bob joining without it. Every run clears earlier players and messages
 * and uses a new temporary folder for the config.
 */
package com.telvidor.epiccheck;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Scanner;

import org.bukkit.Bukkit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CheckTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private List<String> run(String who, String lines) throws Exception {
		// The script has no stop line, so the loop ends when input runs out, and the recorded
		// messages stay readable until the next run clears them.
		Bukkit.run(folder.getRoot(), new Scanner("join Admin\nop Admin\njoin Bob\n" + lines));
		return Bukkit.messages.get(who);
	}

	private double x(String name) {
		return Bukkit.getPlayer(name).getLocation().getX();
	}

	@Test
	public void startGivesHelpOrRefuses() throws Exception {
		assertEquals(3, run("Admin", "Admin /check\nBob /check\n/check").size());
		assertEquals(List.of("You haven't permissions!"), Bukkit.messages.get("Bob"));
		assertTrue(Bukkit.messages.get("CONSOLE").get(0).endsWith("You must be on server!"));
	}

	@Test
	public void setThenCheckTakesBothThere() throws Exception {
		// "bo" has no exact match, so getPlayer's prefix rule picks Bob, and the check puts both
		// players at x 5.5, where Admin stood when running set.
		List<String> got = run("Bob", "Admin move 5.5 70 3\nAdmin /check set\nAdmin move 0 64 0\nAdmin /check bo\nAdmin /check Nobody");
		assertEquals(EpicCheck.prefix + "§cYou are checked by §eAdmin§c!", got.get(0));
		assertEquals(List.of(5.5, 5.5), List.of(x("Admin"), x("Bob")));
		assertTrue(Bukkit.messages.get("Admin").get(5).endsWith("This player is not present on the server!"));
	}

	@Test
	public void endSendsBackAndFrees() throws Exception {
		List<String> got = run("Bob", "Bob move 3 64 3\nAdmin /check Bob end\nAdmin /check Bob\nAdmin /check Bob\nAdmin /check Bob end\nBob chat hi\nAdmin /check Nobody end");
		assertEquals(List.of(EpicCheck.prefix + "§aThe check is over.", "<Bob> hi"), got.subList(3, 5));
		assertEquals(3, x("Bob"), 0);
		assertEquals(12, Bukkit.messages.get("Admin").size());
	}

	@Test
	public void checkedPlayerIsBlockedButForListedCommands() throws Exception {
		// Bob's move to 0.9 is kept and the one to 1 refused; /msg gets past the check, but
		// Bukkit.run knows only the commands in plugin.yml.
		List<String> got = run("Bob", "Admin /check Bob\nBob move 0.9 64 0.5\nBob move 1 64 0.5\nBob /spawn\nBob /msg Admin\nBob chat hi");
		String no = EpicCheck.prefix + "§cNo ";
		assertEquals(List.of(no + "moving during a check!", no + "commands during a check!", "Unknown command: msg", no + "chat during a check!"), got.subList(1, 5));
		assertEquals(0.9, x("Bob"), 0);
	}
}
