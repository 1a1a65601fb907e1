/*
 * Describes the IBoard command set, with id 0x01, as a lazily created singleton that both enums
 * return. It lists their constants and resolves byte ids back to them by linear scans.
 */
package strat.domo.domodule.driver.iboard.command;

import com.google.common.collect.Sets;

import java.util.Set;

import strat.domo.domodule.api.protocol.command.definition.CommandSetDefinition;

public class IBoardCommandSetDefinition implements CommandSetDefinition<IBoardCommandDefinition, IBoardCommandParameterDefinition> {

	private static IBoardCommandSetDefinition instance;
	
	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized IBoardCommandSetDefinition getInstance() {
		if(instance == null) {
			instance = new IBoardCommandSetDefinition();
		}
		return instance;
	}
	
	private IBoardCommandSetDefinition(){
		// No public constructor
	}
	
	@Override
	public byte getCommandSetId() {
		return 0x01;
	}

	@Override
	public String getName() {
		return "IBoardCommandSetDefinition";
	}
	
	@Override
	public Set<IBoardCommandDefinition> getCommandDefinitions() {
		// A new set is built on every call, so callers can change it without affecting later
		// calls.
		return Sets.newHashSet(IBoardCommandDefinition.values());
	}
	
	@Override
	public Set<IBoardCommandParameterDefinition> getCommandParameterDefinitions() {
		return Sets.newHashSet(IBoardCommandParameterDefinition.values());
	}

	@Override
	public IBoardCommandDefinition getCommandDefinitionFromId(byte commandId) {
		IBoardCommandDefinition result = null;
		// Scans in declaration order and returns the first match, or null if none matches; for
		// example, 0x55 gives TEMPERATURE and 0x10 gives null.
		for(IBoardCommandDefinition iBoardCommandDefinition : IBoardCommandDefinition.values()){
			if(iBoardCommandDefinition.getCommandId() == commandId){
				result = iBoardCommandDefinition;
				break;
			}
		}
		return result;
	}

	@Override
	public IBoardCommandParameterDefinition getParameterDefinitionFromId(byte parameterId) {
		IBoardCommandParameterDefinition result = null;
		for(IBoardCommandParameterDefinition iBoardCommandParameterDefinition : IBoardCommandParameterDefinition.values()){
			// Bytes are compared as signed values, so passing (byte)0xFF matches END; an unknown
			// id gives null.
			if(iBoardCommandParameterDefinition.getParameterId() == parameterId){
				result = iBoardCommandParameterDefinition;
				break;
			}
		}
		return result;
	}
}
