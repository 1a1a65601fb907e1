/*
 * Wraps an int device id with value equality, so two instances holding the same number are equal
 * and hash alike and can serve as map keys; SERVER_DOMODULE_ID holds 0.
 */
package strat.domo.domodule.api.domodule;

public class DomoduleId {

	public static final DomoduleId SERVER_DOMODULE_ID = new DomoduleId(0);

	private int id;

	public DomoduleId(int id) {
		this.id = id;
	}

	public int getId() {
		return this.id;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof DomoduleId && ((DomoduleId) other).id == this.id;
	}

	@Override
	public int hashCode() {
		// The id itself is the hash, which agrees with equals comparing only the id.
		return this.id;
	}

	@Override
	public String toString() {
		return String.valueOf(this.id);
	}
}
