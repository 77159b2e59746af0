package de.zenrarix.util.timer;

/**
 * Eine Aktion die sich auf ein Clock-Event bezieht.
 *
 *
 * @see Timer
 */
public interface TimerAction {

	/**
	 * Führt die Aktion aus, wenn das Intervall abgelaufen ist. Sie muß nicht blockieren. Nur wenn die Aktion
	 * durchgeführt wurde, muß auch <code>true</code> gegeben sein.
	 * 
	 * @param sender eine Informationsquelle, muß nicht konkret vorhanden sein.
	 * @param durationInMilliseconds ab letztem oder Startevent
	 * @return true, wenn die Aktion erfolgte
	 */
	public boolean performAction(Object sender, float durationInMilliseconds);
}
