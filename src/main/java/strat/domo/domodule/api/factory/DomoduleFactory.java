/*
 * Builds a Domodule from a received command message, bound to the given bearer manager, and names
 * the models it can build.
 */
package strat.domo.domodule.api.factory;

import java.util.Set;

import strat.domo.domodule.api.bearer.BearerManager;
import strat.domo.domodule.api.domodule.Domodule;
import strat.domo.domodule.api.protocol.command.CommandDomoduleMessage;

public interface DomoduleFactory {

	Domodule createDomodule(CommandDomoduleMessage message, BearerManager bearerManager);

	Set<String> getSupportedModel();
}
