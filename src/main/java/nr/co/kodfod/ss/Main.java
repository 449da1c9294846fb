/*
 * A Bukkit plugin that makes each player prove a password, kept per player name, with the /ss
 * command. onEnable refuses to run in offline mode: it rewrites server.properties through Change
 * and shuts the server down. In online mode it registers PlayerListener and loads the name-to-hash
 * map from passwords.bin in the data folder. onCommand handles "login", which hashes the typed
 * password the way it was stored and records the name in login, and "set", which stores a freshly
 * salted hash. The maps are public and static, so any class can reach them; onDisable saves
 * passwords and empties login.
 */
package nr.co.kodfod.ss;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

	/**
	 * Player name to stored hash, either "salt$hex" from Salted or a bare 32-character MD5 hex
	 * string, which login still accepts.
	 */
	public static Map<String,String> passwords = new HashMap<String,String>();
	public static Map<String,Integer> tries = new HashMap<String,Integer>();
	/**
	 * A name being present as a key is what counts as logged in; the value is only ever put as
	 * true.
	 */
	public static Map<String,Boolean> login = new HashMap<String,Boolean>();
	public void onDisable() {
		try {
			// passwords is loaded only in online mode, so saving in offline mode would write the
			// never-loaded map over the file.
			if(getServer().getOnlineMode()) // else none were loaded
				SLAPI.save(passwords, this.getDataFolder()+"/passwords.bin");
			for(Player p : Bukkit.getOnlinePlayers()){
				if(login.containsKey(p.getName())){
					p.sendMessage(ChatColor.RED + "[Server Secuity]: A Reload has caused you to log out.");
				}
			}
			// Emptying login means every player must run /ss login again after a reload.
			this.login.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onEnable(){
		if(!getServer().getOnlineMode()){
			System.err.println("Your server is in offline mode, This is INSECURE please set online-mode=true");
			Change();
			// Shutting down after Change means the next start reads the rewritten online-mode=true
			// line.
			Bukkit.shutdown();
		}else{
			new PlayerListener(this);
			try {
				// If loading throws, the map as it stands is saved to the same path instead.
				passwords = (Map) SLAPI.load(this.getDataFolder()+"/passwords.bin");
			} catch (Exception e) {
				try {
					SLAPI.save(passwords, this.getDataFolder()+"/passwords.bin");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		if(cmd.getName().equalsIgnoreCase("ss")){
			// Exactly two arguments are needed, for example "/ss login secret"; returning false
			// lets Bukkit show the command's usage.
			if(args.length != 2){
				sender.sendMessage(ChatColor.RED+ "[Server Security]: Incorrect Syntax!");
				return false;
			}
			
				// Login is only handled for names that already have a stored password; other names
				// fall through to the "set" check.
				if(args[0].equalsIgnoreCase("Login") && (this.passwords.containsKey(sender.getName()))){
					if(login.containsKey(sender.getName())){
						sender.sendMessage(ChatColor.RED+"[Server Security]: You Are Already Logged in!");
						return true;
					}
					String password="";
					 try {
							
							String keyedpass = args[1];
							MessageDigest m = MessageDigest.getInstance("MD5");
				            m.reset();
				            m.update(keyedpass.getBytes());
				            byte[] digest = m.digest();
				            // Signum 1 keeps the digest non-negative, but toString(16) drops
				            // leading zeros, so a digest starting with byte 0x0a gives 31 hex
				            // digits and the loop below pads it back to 32.
				            BigInteger bigInt = new BigInteger(1,digest);
				            String hashtext = bigInt.toString(16);
				            // Now we need to zero pad it if you actually want the full 32 chars.
				            while(hashtext.length() < 32 ){
				            	hashtext = 0 + hashtext;
				            }
							String stored = this.passwords.get(sender.getName());
							// For a "salt$hash" entry the salt is the text before '$', and PBKDF2
							// is rerun with it so the result matches the stored string exactly; a
							// bare entry is compared as plain MD5 hex.
							password = stored.contains("$") ? Salted(hashtext, stored.split("\\$")[0]) : hashtext;
						} catch (Exception e) {
							e.printStackTrace();
						}
					// The comparison is against the whole stored string, salt prefix included,
					// which is why Salted returns it in the same form.
					if(password.equals(this.passwords.get(sender.getName()))){
						this.login.put(sender.getName(), true);
						sender.sendMessage(ChatColor.GREEN + "[Server Security]: You are now Authenticated!");
						return true;
					}
					sender.sendMessage(ChatColor.RED+"[Server Security]: I'm sorry, that was not the right password. Please try again.");
					return true;
				}
				
				if(args[0].equalsIgnoreCase("set")){
					// A first password can be set without logging in, since there is nothing to
					// check it against.
					if(!this.passwords.containsKey(sender.getName())){
						
						String newPassword=null;
						try {
							
							String keyedpass = args[1];
							MessageDigest m = MessageDigest.getInstance("MD5");
				            m.reset();
				            m.update(keyedpass.getBytes());
				            byte[] digest = m.digest();
				            BigInteger bigInt = new BigInteger(1,digest);
				            String hashtext = bigInt.toString(16);
				            // Now we need to zero pad it if you actually want the full 32 chars.
				            while(hashtext.length() < 32 ){
				            	hashtext = 0 + hashtext;
				            }
							// A random UUID string serves as the salt; it holds no '$', so the
							// split at login recovers it whole.
							newPassword = Salted(hashtext, UUID.randomUUID().toString());
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						this.passwords.put(sender.getName(), newPassword);
						try {
							SLAPI.save(passwords, this.getDataFolder()+"/passwords.bin");
						} catch (Exception e) {
							e.printStackTrace();
						}
						sender.sendMessage(ChatColor.GREEN + "[Server Security]: Your Password has been set!");
						sender.sendMessage(ChatColor.GREEN + "[Server Security]: Please type /ss login <password> to login!");
						return true;
					}
					// Changing an existing password requires an active login for that name.
					if(this.login.containsKey(sender.getName())){
						String newPassword=null;
						 try {
								
								String keyedpass = args[1];
								MessageDigest m = MessageDigest.getInstance("MD5");
					            m.reset();
					            m.update(keyedpass.getBytes());
					            byte[] digest = m.digest();
					            BigInteger bigInt = new BigInteger(1,digest);
					            String hashtext = bigInt.toString(16);
					            // Now we need to zero pad it if you actually want the full 32 chars.
					            while(hashtext.length() < 32 ){
					            	hashtext = 0 + hashtext;
					            }
								newPassword = Salted(hashtext, UUID.randomUUID().toString());
							} catch (Exception e) {
								e.printStackTrace();
							}
						this.passwords.put(sender.getName(), newPassword);
						sender.sendMessage(ChatColor.GREEN + "[Server Security]: Your Password has been set!");
						return true;
					}
					sender.sendMessage(ChatColor.RED+ "[Server Security]: You must be logged in to set your password!");
					sender.sendMessage(ChatColor.RED+ "[Server Security]: Please type /ss login <password> to login!");
					return true;
				}
			}
		return false;
		}
	// PBKDF2 over the MD5 hash, as "salt$hash"; a bare MD5 hash is an old one.
	static String Salted(String hashtext, String salt) throws Exception {
		// PBKDF2-HMAC-SHA256 with 600000 iterations gives a 256-bit key; its hex form is not
		// padded, so it can be shorter than 64 digits, but login rebuilds it the same way.
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(hashtext.toCharArray(), salt.getBytes(), 600000, 256)).getEncoded();
		return salt + "$" + new BigInteger(1, key).toString(16);
	}
	   /**
	    * Copies server.properties line by line into a .tmp file, turning online-mode=false into
	    * online-mode=true, then deletes the original and renames the copy into its place.
	    */
	   public void Change(){
		   
	        try {

	        File inFile = new File("server.properties");
	        
	        if (!inFile.isFile()) {
	            System.out.println("Parameter is not an existing file");
	            return;
	        }
	         
	        //Construct the new file that will later be renamed to the original filename.
	        File tempFile = new File(inFile.getAbsolutePath() + ".tmp");
	        
	        BufferedReader br = new BufferedReader(new FileReader("server.properties"));
	        PrintWriter pw = new PrintWriter(new FileWriter(tempFile));
	        
	        String line = null;

	        //Copy the original file to the new one, switching
	        //online-mode=false to online-mode=true.
	        while ((line = br.readLine()) != null) {
	            
	            // Trimming lets the line match despite leading or trailing spaces; any other line,
	            // including other spacings around '=', is copied unchanged.
	            if (!line.trim().equals("online-mode=false")) {
	              
	                pw.println(line);
	                pw.flush();
	            } else {
	            	 pw.println("online-mode=true");
		             pw.flush();
	            }
	        }
	        // Both streams are closed before the delete and rename, so the copy holds every line
	        // when it replaces the original.
	        pw.close();
	        br.close();
	        
	        //Delete the original file
	        if (!inFile.delete()) {
	            // If the original cannot be deleted, the rename is skipped and the .tmp file is
	            // left beside it.
	            System.out.println("Could not delete file");
	            return;
	        } 
	        
	        //Rename the new file to the filename the original file had.
	        if (!tempFile.renameTo(inFile))
	            System.out.println("Could not rename file");
	        
	    }
	    catch (FileNotFoundException ex) {
	        ex.printStackTrace();
	    }
	    catch (IOException ex) {
	        ex.printStackTrace();
	    }
	   }
	   
}
