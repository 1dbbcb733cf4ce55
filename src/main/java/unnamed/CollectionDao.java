/*
 * A single shared instance that saves a notebook entry into the store LocalDbManager.forUser
 * returns for the application context.
 */
package unnamed;

import com.lorvifen.homework.application.LorvifenApplication;
import com.lorvifen.homework.basicclass.Collection;

/** Writes notebook entries into the signed-in user's local store. */
public class CollectionDao {
	private static final CollectionDao INSTANCE = new CollectionDao();

	public static CollectionDao getInstance() { return INSTANCE; }

	public void save(Collection c) { LocalDbManager.forUser(LorvifenApplication.getAppContext()).saveCollection(c); }
}
