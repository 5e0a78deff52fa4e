// Stand-in of the Minecraft server's Bukkit API, for running this plugin here; not a real server.
package org.bukkit.command;

import java.util.List;

/**
 * A command that plugin.yml declares, run by its executor and completed by its tab completer.
 */
public class Command {

    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }

    /**
     * Runs this command through its executor.
     */
    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor.onCommand(sender, this, label, args);
    }

    /**
     * The completions that the tab completer offers.
     */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return tabCompleter.onTabComplete(sender, this, alias, args);
    }
}
