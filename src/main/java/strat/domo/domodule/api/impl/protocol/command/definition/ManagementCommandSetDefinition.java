/*
 * Describes the management command set, id 0x00, as a lazily created singleton, and maps raw
 * command and parameter bytes to their enum constants by linear search. The datagram bearer
 * compares a message's command-set byte with getCommandSetId, then resolves the command and its
 * parameters through these lookups; both lookups give null for an id that matches no constant.
 */
package strat.domo.domodule.api.impl.protocol.command.definition;

import com.google.common.collect.Sets;

import java.util.Set;

import strat.domo.domodule.api.protocol.command.definition.CommandSetDefinition;

public class ManagementCommandSetDefinition implements CommandSetDefinition<ManagementCommandDefinition, ManagementCommandParameterDefinition> {

	private static ManagementCommandSetDefinition instance;

	/**
	 * synchronized, so concurrent first calls create just one instance; both enums call this each
	 * time they are asked for their set.
	 */
	public static synchronized ManagementCommandSetDefinition getInstance() {
		if(instance == null) {
			instance = new ManagementCommandSetDefinition();
		}
		return instance;
	}

	private ManagementCommandSetDefinition(){
		// No public constructor
	}

	@Override
	public byte getCommandSetId() {
		return 0x00;
	}

	@Override
	public String getName() {
		return "ManagementCommandSetDefinition";
	}

	@Override
	public Set<ManagementCommandDefinition> getCommandDefinitions() {
		// Builds a new set on each call, so a caller changing it does not touch the enums or other
		// callers.
		return Sets.newHashSet(ManagementCommandDefinition.values());
	}

	@Override
	public Set<ManagementCommandParameterDefinition> getCommandParameterDefinitions() {
		return Sets.newHashSet(ManagementCommandParameterDefinition.values());
	}

	@Override
	public ManagementCommandDefinition getCommandDefinitionFromId(byte commandId) {
		ManagementCommandDefinition result = null;
		// Stops at the first match: a byte of 0x01 returns DOMODULE_METADATA, while 0x02 matches
		// no constant and leaves result null.
		for(ManagementCommandDefinition managementCommandDefinition : ManagementCommandDefinition.values()){
			if(managementCommandDefinition.getCommandId() == commandId){
				result = managementCommandDefinition;
				break;
			}
		}
		return result;
	}

	@Override
	public ManagementCommandParameterDefinition getParameterDefinitionFromId(byte parameterId) {
		ManagementCommandParameterDefinition result = null;
		// Same scan for parameters: 0x03 gives FIRMWARE_ID, and 0x00 gives null.
		for(ManagementCommandParameterDefinition managementCommandParameterDefinition : ManagementCommandParameterDefinition.values()){
			if(managementCommandParameterDefinition.getParameterId() == parameterId){
				result = managementCommandParameterDefinition;
				break;
			}
		}
		return result;
	}
}
