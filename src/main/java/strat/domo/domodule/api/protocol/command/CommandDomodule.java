/*
 * Four overloads send a command definition with or without a parameter list, and with or without a
 * CommandResponseCallback for the reply or failure. IBoardExample casts each Domodule to this type
 * before sending.
 */
package strat.domo.domodule.api.protocol.command;

import java.io.IOException;
import java.util.List;

import strat.domo.domodule.api.protocol.command.definition.CommandDefinition;

public interface CommandDomodule {

	void sendCommand(CommandDefinition commandDefinition) throws IOException;

	void sendCommand(CommandDefinition commandDefinition, List<CommandParameter> parameterList) throws IOException;

	void sendCommand(CommandDefinition commandDefinition, CommandResponseCallback callback) throws IOException;

	void sendCommand(CommandDefinition commandDefinition, List<CommandParameter> parameterList, CommandResponseCallback callback) throws IOException;
}
