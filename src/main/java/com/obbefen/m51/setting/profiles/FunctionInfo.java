/*
 * Plain data holder for one profile's call-feature settings, filled either from all fourteen
 * values or from the eight non-type values. Nothing here validates values; getters and setters
 * pass fields straight through. equals and hashCode compare id and the nine fields declared first
 * but none of the five type fields, and toString prints only the eight settings, leaving out id
 * and the types.
 */
package com.obbefen.m51.setting.profiles;

/**
 * Call-feature settings for one profile: DND, call waiting and the forward destinations. String
 * fields default to empty, the four forward types to 3 (off) and the DND type to 0 (none).
 */
public class FunctionInfo {

	/**
	 * Only the fourteen-argument constructor and setId assign this, and it takes part in equals
	 * and hashCode like the settings do.
	 */
	private int id;
	/**
	 * dnd and DndType are separate fields; only dnd takes part in equals and hashCode.
	 */
	private int dnd;
	private int callwaiting;
	private int callwaitingtone;
	/**
	 * The strings start empty, but the constructors and setters store whatever they are given,
	 * null included, which is why equals and hashCode check each one for null.
	 */
	private String alwaysforwarddst = "";
	private String busyforwarddst = "";
	private String noanswerfordst = "";
	/**
	 * Kept as a string, so times are compared by text: "20" and "020" are unequal.
	 */
	private String noanswertime = "";
	private String dndforwarddst = "";
	
	/**
	 * These defaults stay in effect whenever a constructor does not set these fields, as with the
	 * no-argument and eight-argument constructors. The DND type is coded as SettingFunction writes
	 * it (0 none, 1 intercom, 2 line, 3 both), as InsertFunction's defaults have it.
	 */
	private int alwaysForwardType = 3;
	private int busyForwardDstType = 3;
	private int noAnswerForwardType = 3;
	private int DndForwardType = 3;
	private int DndType = 0;
	
	public FunctionInfo() {
		super();
	}
	/**
	 * Assigns every field, including id and all five types, from its arguments with no checks;
	 * null strings are stored as given.
	 */
	public FunctionInfo(int id, int dnd, int callwaiting, int callwaitingtone,
			String alwaysforwarddst, String busyforwarddst,
			String noanswerfordst, String noanswertime,
			String dndforwarddst,int alwaysForwardType,int busyForwardDstType,
			int noAnswerForwardType,int dndForwardType,int dndType) {
		super();
		this.id = id;
		this.dnd = dnd;
		this.callwaiting = callwaiting;
		this.callwaitingtone = callwaitingtone;
		this.alwaysforwarddst = alwaysforwarddst;
		this.busyforwarddst = busyforwarddst;
		this.noanswerfordst = noanswerfordst;
		this.noanswertime = noanswertime;
		this.dndforwarddst = dndforwarddst;
		this.alwaysForwardType = alwaysForwardType;
		this.busyForwardDstType = busyForwardDstType;
		this.noAnswerForwardType = noAnswerForwardType;
		this.DndForwardType = dndForwardType;
		this.DndType = dndType;
	}

	/**
	 * Leaves id at 0 and all five type fields at their defaults.
	 */
	public FunctionInfo(int dnd, int callwaiting, int callwaitingtone,
			String alwaysforwarddst, String busyforwarddst,
			String noanswerfordst, String noanswertime, String dndforwarddst) {
		// Strings passed here replace the empty defaults even when they are null.
		super();
		this.dnd = dnd;
		this.callwaiting = callwaiting;
		this.callwaitingtone = callwaitingtone;
		this.alwaysforwarddst = alwaysforwarddst;
		this.busyforwarddst = busyforwarddst;
		this.noanswerfordst = noanswerfordst;
		this.noanswertime = noanswertime;
		this.dndforwarddst = dndforwarddst;
	}
	
	

	public int getAlwaysForwardType() {
		return alwaysForwardType;
	}
	/**
	 * Changing a forward type leaves equals and hashCode results unchanged, since neither reads
	 * the type fields.
	 */
	public void setAlwaysForwardType(int alwaysForwardType) {
		this.alwaysForwardType = alwaysForwardType;
	}
	public int getBusyForwardDstType() {
		return busyForwardDstType;
	}
	public void setBusyForwardDstType(int busyForwardDstType) {
		this.busyForwardDstType = busyForwardDstType;
	}
	public int getNoAnswerForwardType() {
		return noAnswerForwardType;
	}
	public void setNoAnswerForwardType(int noAnswerForwardType) {
		this.noAnswerForwardType = noAnswerForwardType;
	}
	public int getDndForwardType() {
		return DndForwardType;
	}
	public void setDndForwardType(int dndForwardType) {
		this.DndForwardType = dndForwardType;
	}
	public int getDndType() {
		return DndType;
	}
	public void setDndType(int dndType) {
		this.DndType = dndType;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getDnd() {
		return dnd;
	}
	public void setDnd(int dnd) {
		this.dnd = dnd;
	}
	public int getCallwaiting() {
		return callwaiting;
	}
	public void setCallwaiting(int callwaiting) {
		this.callwaiting = callwaiting;
	}
	public int getCallwaitingtone() {
		return callwaitingtone;
	}
	public void setCallwaitingtone(int callwaitingtone) {
		this.callwaitingtone = callwaitingtone;
	}
	public String getAlwaysforwarddst() {
		return alwaysforwarddst;
	}
	public void setAlwaysforwarddst(String alwaysforwarddst) {
		this.alwaysforwarddst = alwaysforwarddst;
	}
	public String getBusyforwarddst() {
		return busyforwarddst;
	}
	public void setBusyforwarddst(String busyforwarddst) {
		this.busyforwarddst = busyforwarddst;
	}
	public String getNoanswerfordst() {
		return noanswerfordst;
	}
	public void setNoanswerfordst(String noanswerfordst) {
		this.noanswerfordst = noanswerfordst;
	}
	public String getNoanswertime() {
		return noanswertime;
	}
	public void setNoanswertime(String noanswertime) {
		this.noanswertime = noanswertime;
	}
	public String getDndforwarddst() {
		return dndforwarddst;
	}
	public void setDndforwarddst(String dndforwarddst) {
		this.dndforwarddst = dndforwarddst;
	}
	@Override
	public String toString() {
		// Prints no id, so two rows with the same settings print the same text.
		return "FunctionInfo [dnd=" + dnd + ", callwaiting=" + callwaiting
				+ ", callwaitingtone=" + callwaitingtone + ", alwaysforwarddst="
				+ alwaysforwarddst + ", busyforwarddst=" + busyforwarddst
				+ ", noanswerfordst=" + noanswerfordst + ", noanswertime="
				+ noanswertime + ", dndforwarddst=" + dndforwarddst + "]";
	}
	
	@Override
	public int hashCode() {
		// Uses the usual 31-multiplier combination over the same nine fields that equals checks,
		// with null hashing to 0, so equal objects get equal codes.
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((alwaysforwarddst == null) ? 0 : alwaysforwarddst.hashCode());
		result = prime * result
				+ ((busyforwarddst == null) ? 0 : busyforwarddst.hashCode());
		result = prime * result + callwaiting;
		result = prime * result + callwaitingtone;
		result = prime * result + dnd;
		result = prime * result
				+ ((dndforwarddst == null) ? 0 : dndforwarddst.hashCode());
		result = prime * result + id;
		result = prime * result
				+ ((noanswerfordst == null) ? 0 : noanswerfordst.hashCode());
		// The test is written the other way round but gives the same value as the other null
		// checks.
		result = prime * result
				+ ((noanswertime != null) ? noanswertime.hashCode() : 0);
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		// Identity, null and exact-class checks come first; getClass rather than instanceof means
		// an instance of a subclass never equals a plain FunctionInfo.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FunctionInfo other = (FunctionInfo) obj;
		// Each string pair matches when both are null or String.equals holds; a null on one side
		// only makes them unequal.
		if (alwaysforwarddst == null) {
			if (other.alwaysforwarddst != null)
				return false;
		} else if (!alwaysforwarddst.equals(other.alwaysforwarddst))
			return false;
		if (busyforwarddst == null) {
			if (other.busyforwarddst != null)
				return false;
		} else if (!busyforwarddst.equals(other.busyforwarddst))
			return false;
		if (callwaiting != other.callwaiting)
			return false;
		if (callwaitingtone != other.callwaitingtone)
			return false;
		if (dnd != other.dnd)
			return false;
		if (dndforwarddst == null) {
			if (other.dndforwarddst != null)
				return false;
		} else if (!dndforwarddst.equals(other.dndforwarddst))
			return false;
		if (id != other.id)
			return false;
		if (noanswerfordst == null) {
			if (other.noanswerfordst != null)
				return false;
		} else if (!noanswerfordst.equals(other.noanswerfordst))
			return false;
		if (noanswertime == null) {
			if (other.noanswertime != null)
				return false;
		} else if (!noanswertime.equals(other.noanswertime))
			return false;
		// Reached only when all nine compared fields match; the five type fields may still differ.
		return true;
	}
}
