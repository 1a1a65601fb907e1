/*
 * Describes one command of a command set: its wire id, its type, its name, the parameters it may
 * carry, and a lookup from a parameter byte to its definition, which the management implementation
 * answers with null for an unknown id.
 */
package strat.domo.domodule.api.protocol.command.definition;

import java.util.Set;

public interface CommandDefinition {

	enum CommandType {
		REQUEST,
		RESPONSE,
		NOTIFICATION
	}

	byte getCommandId();

	CommandType getCommandType();

	String getName();

	CommandSetDefinition<? extends CommandDefinition, ? extends CommandParameterDefinition> getCommandSetDefinition();

	Set<? extends CommandParameterDefinition> getCommandParameterDefinitions();

	CommandParameterDefinition getParameterDefinitionWithId(byte parameterId);
}
