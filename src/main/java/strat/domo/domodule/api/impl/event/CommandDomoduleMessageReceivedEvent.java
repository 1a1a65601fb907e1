/*
 * Carries one decoded incoming message over the event bus; the datagram bearer posts it, and
 * methods marked @Handler receive it.
 */
package strat.domo.domodule.api.impl.event;

import strat.domo.domodule.api.protocol.command.CommandDomoduleMessage;

public class CommandDomoduleMessageReceivedEvent {

	private CommandDomoduleMessage domoduleMessage;

	public CommandDomoduleMessageReceivedEvent(CommandDomoduleMessage domoduleMessage) {
		this.domoduleMessage = domoduleMessage;
	}

	public CommandDomoduleMessage getDomoduleMessage() {
		return this.domoduleMessage;
	}
}
