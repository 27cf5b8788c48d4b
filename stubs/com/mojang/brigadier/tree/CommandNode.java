// Stand-in for Brigadier's CommandNode: a named node with children, a requirement and a command.
package com.mojang.brigadier.tree;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;

public abstract class CommandNode<S> {

    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final String name;
    private final Predicate<S> requirement;
    private final Command<S> command;

    protected CommandNode(String name, Predicate<S> requirement, Command<S> command) {
        this.name = name;
        this.requirement = requirement;
        this.command = command;
    }

    public void addChild(CommandNode<S> node) { children.put(node.getName(), node); }

    public Collection<CommandNode<S>> getChildren() { return children.values(); }

    /** False when the source fails the node's requirement: the node is then invisible to it. */
    public boolean canUse(S source) { return requirement.test(source); }

    public String getName() { return name; }

    public Command<S> getCommand() { return command; }
}
