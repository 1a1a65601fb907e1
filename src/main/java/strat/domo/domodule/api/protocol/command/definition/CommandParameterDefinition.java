/*
 * Describes one parameter by its wire byte id and its name, and links back to the command set that
 * owns it.
 */
package strat.domo.domodule.api.protocol.command.definition;

public interface CommandParameterDefinition {

	byte getParameterId();

	String getName();

	CommandSetDefinition<? extends CommandDefinition, ? extends CommandParameterDefinition> getCommandSetDefinition();
}
