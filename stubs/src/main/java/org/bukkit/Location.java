// Stand-in for the Bukkit API.
package org.bukkit;

/** A place in a world; ChairSMP only passes it on. */
public class Location {
}
