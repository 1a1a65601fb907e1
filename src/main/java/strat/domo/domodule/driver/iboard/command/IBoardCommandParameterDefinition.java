/*
 * Lists the byte ids of the parameters IBoard commands use. Each parameter is tied to the IBoard
 * command set singleton, through which ids are resolved back to constants.
 */
package strat.domo.domodule.driver.iboard.command;

import strat.domo.domodule.api.protocol.command.definition.CommandParameterDefinition;
import strat.domo.domodule.api.protocol.command.definition.CommandSetDefinition;

public enum IBoardCommandParameterDefinition implements CommandParameterDefinition {
	// Common
	SENSOR_INDEX(       (byte)0x01),
	SENSOR_VALUE(       (byte)0x02),
	/**
	 * Written as (byte)0xFF, this id is stored as -1 in the signed byte.
	 */
	END(                (byte)0xFF);

	private byte id;

	private IBoardCommandParameterDefinition(byte id) {
		this.id = id;
	}

	@Override
	public byte getParameterId() {
		return this.id;
	}

	@Override
	public String getName() {
		return this.name();
	}

	@Override
	public CommandSetDefinition<IBoardCommandDefinition, IBoardCommandParameterDefinition> getCommandSetDefinition() {
		return IBoardCommandSetDefinition.getInstance();
	}
}
