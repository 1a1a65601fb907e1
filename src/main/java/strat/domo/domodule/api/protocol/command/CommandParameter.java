/*
 * Pairs a parameter definition with its raw value bytes, which are stored as given.
 */
package strat.domo.domodule.api.protocol.command;

import strat.domo.domodule.api.protocol.command.definition.CommandParameterDefinition;

public class CommandParameter {

	private CommandParameterDefinition definition;
	private byte[] value;

	public CommandParameter(CommandParameterDefinition definition, byte[] value) {
		this.definition = definition;
		this.value = value;
	}

	public CommandParameterDefinition getDefinition() {
		return this.definition;
	}

	public byte[] getValue() {
		return this.value;
	}

	/**
	 * Folds the bytes big-endian: {0x01, 0x02} gives 1*256+2 = 258, and an empty value gives 0;
	 * with more than four bytes only the last four remain.
	 */
	public int getValueAsUnsignedShort() {
		int result = 0;
		for(byte b : this.value) {
			result = (result << 8) | (b & 0xFF);
		}
		return result;
	}
}
