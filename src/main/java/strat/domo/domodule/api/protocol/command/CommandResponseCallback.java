/*
 * Receives, for a sent request, either the matching response or the exception that ended it.
 */
package strat.domo.domodule.api.protocol.command;

public interface CommandResponseCallback {

	void onResponse(CommandDomoduleMessage request, CommandDomoduleMessage response);

	void onFailure(CommandDomoduleMessage request, Exception exception);
}
