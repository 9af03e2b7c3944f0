// Stand-in for the Minecraft 1.8 server.
package net.minecraft.server.v1_8_R3;

public class IChatBaseComponent {

	final String json;

	IChatBaseComponent(String json) {
		this.json = json;
	}

	public static class ChatSerializer {

		/**
		 * Keeps the text unparsed; the real one parses the JSON.
		 */
		public static IChatBaseComponent a(String json) {
			return new IChatBaseComponent(json);
		}
	}
}
