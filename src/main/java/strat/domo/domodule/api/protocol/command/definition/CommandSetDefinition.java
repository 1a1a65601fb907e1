/*
 * A named group of commands and parameters identified by one byte, with lookups from raw command
 * and parameter bytes to their definitions.
 */
package strat.domo.domodule.api.protocol.command.definition;

import java.util.Set;

public interface CommandSetDefinition<C extends CommandDefinition, P extends CommandParameterDefinition> {

	byte getCommandSetId();

	String getName();

	Set<C> getCommandDefinitions();

	Set<P> getCommandParameterDefinitions();

	C getCommandDefinitionFromId(byte commandId);

	P getParameterDefinitionFromId(byte parameterId);
}
