// Stand-in for the Minecraft 1.8 server.
package net.minecraft.server.v1_8_R3;

import org.bukkit.entity.Player;

public class PlayerConnection {

	private final Player player;

	PlayerConnection(Player player) {
		this.player = player;
	}

	public void sendPacket(PacketPlayOutChat packet) {
		// Prints raw JSON instead of sending a packet.
		player.sendMessage(packet.component.json);
	}
}
