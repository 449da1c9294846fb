package nr.co.kodfod.ss;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.*;
import java.util.*;

import org.junit.*;

import stubs.ConsoleServer;

// expect() finds what the console stand-in prints, in order.
public class MainTest {
	@Before
	public void clean() {
		new File("server.properties").delete();
		new File("plugins/ServerSecurity/passwords.bin").delete();
		Main.passwords.clear();
	}

	/**
	 * at becomes the match index plus one, so a missing part (-1) gives 0 and fails, and the next
	 * part is searched from just past this match's first character.
	 */
	private void expect(String[] lines, String... said) throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		new ConsoleServer().run(new BufferedReader(new StringReader(String.join("\n", lines))));
		System.setOut(console);
		int at = 0;
		for (String part : said) {
			at = out.toString().indexOf(part, at) + 1;
			assertTrue(part + " in " + out, at > 0);
		}
	}

	@Test
	public void offlineModeIsSwitchedOnAndTheServerStops() throws Exception {
		SLAPI.save(new HashMap<>(Collections.singletonMap("a", "8f455db12bc0344f63fdd22900915534")), "plugins/ServerSecurity/passwords.bin"); // MD5 of pw
		Files.write(Paths.get("server.properties"), "a=b\nonline-mode=false\n".getBytes());
		expect(new String[] {"join a", "a /ss set pw"});
		assertEquals("a=b\nonline-mode=true\n", new String(Files.readAllBytes(Paths.get("server.properties"))));
		assertTrue(Main.passwords.isEmpty());
		// The passwords map is empty after the first run, so this login can only succeed if the
		// second run reloads the hash saved before the first.
		expect(new String[] {"join a", "a /ss login pw"}, "Authenticated");
	}

	@Test
	public void loginAndSyntax() throws Exception {
		expect(new String[] {"join a", "a /ss login pw", "a /ss set pw", "a /ss login no", "a /ss login pw", "a /ss login pw", "a /ss set", "a /ss foo bar", "join b", "b /ss set pw"},
				"] /ss <set|login> <password>", "been set!", "not the right", "Authenticated", "Already", "Syntax!\n[a] /ss <", "] /ss <set", "log out");
		assertNotEquals(Main.passwords.get("a"), Main.passwords.get("b"));
	}

	@Test
	public void passwordsAndChangesOutliveARestart() throws Exception {
		expect(new String[] {"join a", "a /ss set pw", "a /ss login pw", "a /ss set new"});
		Main.passwords.clear();
		// With the map cleared, this run must restore a's changed password from disk: set is
		// refused before login, the old pw is rejected and new is accepted.
		expect(new String[] {"join a", "a /ss set x", "a /ss login pw", "a /ss login new"}, "must be logged in to set", "not the right", "Authenticated");
	}

	@Test
	public void playersAreHeldUntilLoggedIn() throws Exception {
		expect(new String[] {"join a", "move a", "a /help", "a /ss set pw", "a /ss login pw", "move a", "a /help", "quit a", "join a", "move a"},
				"/ss set <", "a was held", "use commands", "a moved", "Unknown command", "/ss login <", "a was held");
	}
}
