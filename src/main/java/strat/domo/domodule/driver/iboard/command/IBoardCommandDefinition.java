/*
 * Lists the IBoard commands, each with a byte id, a type and the set of parameters it carries. UP,
 * DOWN and STOP carry no parameters. The temperature and humidity requests carry a sensor index,
 * and their responses also carry a sensor value. Every constant belongs to the singleton IBoard
 * command set. Parameter lookup by id searches that whole set, not just this command's parameters.
 */
package strat.domo.domodule.driver.iboard.command;

import com.google.common.collect.Sets;

import java.util.Set;

import strat.domo.domodule.api.protocol.command.definition.CommandDefinition;
import strat.domo.domodule.api.protocol.command.definition.CommandParameterDefinition;
import strat.domo.domodule.api.protocol.command.definition.CommandSetDefinition;

public enum IBoardCommandDefinition implements CommandDefinition {
	UP(          (byte)0x00, CommandType.REQUEST),
	DOWN(        (byte)0x01, CommandType.REQUEST),
	STOP(        (byte)0x02, CommandType.REQUEST),
	/**
	 * The request and response ids are unrelated numbers (0x03 and 0x55), because a request is
	 * paired with its response by transaction id.
	 */
	GET_TEMPERATURE(  (byte)0x03, CommandType.REQUEST, IBoardCommandParameterDefinition.SENSOR_INDEX),
	GET_HUMIDITY(  (byte)0x04, CommandType.REQUEST, IBoardCommandParameterDefinition.SENSOR_INDEX),

	// Responses ordered after their initial request
	TEMPERATURE(  (byte)0x55, CommandType.RESPONSE, IBoardCommandParameterDefinition.SENSOR_INDEX, IBoardCommandParameterDefinition.SENSOR_VALUE),
	HUMIDITY(  (byte)0x56, CommandType.RESPONSE, IBoardCommandParameterDefinition.SENSOR_INDEX, IBoardCommandParameterDefinition.SENSOR_VALUE);

	private byte id;
	private CommandType type;
	/**
	 * Built from the constructor varargs, so commands declared without parameters get an empty
	 * set.
	 */
	private Set<IBoardCommandParameterDefinition> parameters;
	
	private IBoardCommandDefinition(byte id, CommandType type, IBoardCommandParameterDefinition... parameters) {
		this.id = id;
		this.type = type;
		this.parameters = Sets.newHashSet(parameters);
	}

	@Override
	public byte getCommandId() {
		return this.id;
	}

	@Override
	public CommandType getCommandType() {
		return type;
	}

	@Override
	public String getName() {
		return this.name();
	}

	@Override
	public CommandSetDefinition<IBoardCommandDefinition, IBoardCommandParameterDefinition> getCommandSetDefinition() {
		return IBoardCommandSetDefinition.getInstance();
	}

	@Override
	public Set<? extends CommandParameterDefinition> getCommandParameterDefinitions() {
		return this.parameters;
	}

	@Override
	public CommandParameterDefinition getParameterDefinitionWithId(byte parameterId) {
		// The whole set is searched, so this can return a parameter the command does not list, or
		// null for an unknown id.
		return getCommandSetDefinition().getParameterDefinitionFromId(parameterId);
	}
}
