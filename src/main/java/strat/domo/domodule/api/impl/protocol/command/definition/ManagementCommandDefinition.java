/*
 * Lists the commands of the management command set, each with a byte id, a type and the parameters
 * it may carry; both constants are notifications and accept every management parameter. Parameter
 * lookup by id goes through the shared ManagementCommandSetDefinition singleton, which is how the
 * datagram decoder turns raw parameter bytes into definitions for these commands.
 */
package strat.domo.domodule.api.impl.protocol.command.definition;

import com.google.common.collect.Sets;

import java.util.Set;

import strat.domo.domodule.api.protocol.command.definition.CommandDefinition;
import strat.domo.domodule.api.protocol.command.definition.CommandParameterDefinition;
import strat.domo.domodule.api.protocol.command.definition.CommandSetDefinition;

public enum ManagementCommandDefinition implements CommandDefinition {
	/**
	 * IBoardExample creates a new Domodule when it sees this command; values() passes all five
	 * parameter definitions.
	 */
	DISCOVERY_NOTIFICATION((byte)0x00, CommandType.NOTIFICATION, ManagementCommandParameterDefinition.values()),
	DOMODULE_METADATA(     (byte)0x01, CommandType.NOTIFICATION, ManagementCommandParameterDefinition.values());

	private byte id;
	private CommandType type;
	private Set<ManagementCommandParameterDefinition> parameters;

	private ManagementCommandDefinition(byte id, CommandType type, ManagementCommandParameterDefinition... parameters) {
		this.id = id;
		this.type = type;
		// Copied into a new HashSet, so the order of the varargs is not kept.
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
	public CommandSetDefinition<ManagementCommandDefinition, ManagementCommandParameterDefinition> getCommandSetDefinition() {
		return ManagementCommandSetDefinition.getInstance();
	}

	@Override
	public Set<? extends CommandParameterDefinition> getCommandParameterDefinitions() {
		return this.parameters;
	}

	@Override
	public CommandParameterDefinition getParameterDefinitionWithId(byte parameterId) {
		// Searches every parameter of the management set rather than this.parameters; an unknown
		// id gives null, which the datagram decoder turns into a dropped packet.
		return getCommandSetDefinition().getParameterDefinitionFromId(parameterId);
	}
}
