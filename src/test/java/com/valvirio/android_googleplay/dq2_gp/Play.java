package com.valvirio.android_googleplay.dq2_gp;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The play command (not a test: its name is outside surefire's patterns):
 *   mvn -q test -Dtest=Play -Dsurefire.failIfNoSpecifiedTests=false -Dplay=FILE
 * Steps, one a line: tap X Y | drag X1 Y1 X2 Y2 | back | dialog yes|no | wait N (frames) | pause (to the
 * background, as the Home key) | resume (back to it) | restart (the process ends, a new Game starts with the saved
 * files kept); '#' starts a comment.
 * Prints after each step what the player sees. Without -Dplay the steps come from standard input, which reaches the
 * test only in Maven's own JVM and without the build phases (their exec steps read it), so after a build:
 *   mvn -q surefire:test -DforkCount=0 -Dtest=Play -Dsurefire.failIfNoSpecifiedTests=false < FILE
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.valvirio.android_googleplay")
public class Play {
	@Test
	public void play() throws Exception {
		String file = System.getProperty("play");
		BufferedReader in = new BufferedReader(file != null && !file.isEmpty() ? new FileReader(file) : new InputStreamReader(System.in));
		GameDriver d = new GameDriver();
		System.out.println("> start\n" + d.report());
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] w = line.split("\\s+");
			try {
				switch (w[0]) {
				case "tap": d.tap(f(w[1]), f(w[2])); break;
				case "drag": d.drag(f(w[1]), f(w[2]), f(w[3]), f(w[4])); break;
				case "back": d.back(); break;
				case "dialog":
					if (!d.dialog(w[1].equals("yes"))) System.out.println("(no dialog is shown)");
					break;
				case "wait": d.frames(Integer.parseInt(w[1])); break;
				case "pause": d.controller.pause().stop(); break;
				case "resume": d.controller.restart().resume(); break;
				case "restart":
					d.close();
					d = new GameDriver();
					break;
				default: System.out.println("? unknown step: " + line); continue;
				}
			} catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
				System.out.println("? bad step: " + line);
				continue;
			}
			System.out.println("> " + line + "\n" + d.report());
		}
		d.close();
	}

	private static float f(String s) {
		return Float.parseFloat(s);
	}
}
