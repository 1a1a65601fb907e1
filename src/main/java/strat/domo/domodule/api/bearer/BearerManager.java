/*
 * Sends one command message over a transport, reporting a failed send as IOException.
 */
package strat.domo.domodule.api.bearer;

import java.io.IOException;

import strat.domo.domodule.api.protocol.command.CommandDomoduleMessage;

public interface BearerManager {

	void sendMessage(CommandDomoduleMessage message) throws IOException;
}
