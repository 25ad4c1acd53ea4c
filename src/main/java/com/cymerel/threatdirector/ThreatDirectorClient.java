/*
 * Wires the client side of the threat HUD. A global receiver on ThreatHudNetwork.CHANNEL reads a
 * visibility flag, a progress float and a colour int, then hands them to ThreatClientHud on the
 * client thread through client.execute. Disconnecting hides the HUD, and each HUD render callback
 * draws it.
 */
package com.cymerel.threatdirector;

import com.cymerel.threatdirector.client.ThreatClientHud;
import com.cymerel.threatdirector.server.ThreatHudNetwork;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

public final class ThreatDirectorClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		ClientPlayNetworking.registerGlobalReceiver(ThreatHudNetwork.CHANNEL, (client, handler, buffer, responseSender) -> {
			// The fields are read into locals here, before client.execute, so the deferred update
			// never touches the buffer.
			boolean visible = buffer.readBoolean();
			float progress = buffer.readFloat();
			int color = buffer.method_10816();
			client.execute(() -> ThreatClientHud.update(visible, progress, color));
		});

		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> ThreatClientHud.hide());
		HudRenderCallback.EVENT.register((drawContext, tickDelta) -> ThreatClientHud.render(drawContext));
	}
}
