/*
 * Lists the parameters of the management set, each identified on the wire by one byte; the decoder
 * matches incoming parameter ids against these through ManagementCommandSetDefinition.
 */
package strat.domo.domodule.api.impl.protocol.command.definition;

import strat.domo.domodule.api.protocol.command.definition.CommandParameterDefinition;
import strat.domo.domodule.api.protocol.command.definition.CommandSetDefinition;

public enum ManagementCommandParameterDefinition implements CommandParameterDefinition {
	/**
	 * Ids run from 0x01 to 0x05, so a lookup for 0x00 or 0x06 matches nothing and gives null.
	 */
	DEVICE_MODEL(       (byte)0x01),
	DEVICE_NAME(        (byte)0x02),
	FIRMWARE_ID(        (byte)0x03),
	FIRMWARE_NAME(      (byte)0x04),
	FIRMWARE_VERSION(   (byte)0x05);

	private byte id;

	private ManagementCommandParameterDefinition(byte id) {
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
	public CommandSetDefinition<ManagementCommandDefinition, ManagementCommandParameterDefinition> getCommandSetDefinition() {
		return ManagementCommandSetDefinition.getInstance();
	}
}
