/*
 * Carries a Domodule whose details changed; the example and test handlers print or record it.
 */
package strat.domo.domodule.api.impl.event;

import strat.domo.domodule.api.domodule.Domodule;

public class DomoduleUpdatedEvent {

	private Domodule domodule;

	public DomoduleUpdatedEvent(Domodule domodule) {
		this.domodule = domodule;
	}

	public Domodule getDomodule() {
		return this.domodule;
	}
}
