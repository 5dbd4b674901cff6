package net.renrolor.chartool.model.db;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import net.renrolor.chartool.model.property.PropertyMap;

/**
 * Caches a PropertyTable's key list and rows. Inserts, updates and deletes are held in memory
 * until saveChangesToDatabase or clearChanges.
 */
public abstract class PropertyTableModelSupport 
{
	private PropertyTable table;
	private List<Long> keys;
	private Set<Long> hiddenKeys;
	private Set<Long> includeKeys;
	private OrderBy[] order;
	private Condition condition;
	/**
	 * Access-ordered map that drops the least recently used row once the size passes
	 * MAX_CACHE_SIZE. The 251st row evicts one.
	 */
	private Map<Long,PropertyMap> cache = new LinkedHashMap<Long,PropertyMap>(100, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(
				java.util.Map.Entry<Long, PropertyMap> eldest) {
			if (this.size() > MAX_CACHE_SIZE) {
				return true;
			} else {
				return false;
			}
		}
	};
	private Map<Long,PropertyMap> changeCache = new HashMap<Long,PropertyMap>();
	private Set<Long> insertKeys = new LinkedHashSet<Long>();
	private Set<Long> deletedKeys = new HashSet<Long>();
	private boolean editable;
	
	public abstract void dataChanged();
	
	public static final int MAX_CACHE_SIZE = 250;
	
	/**
	 * 
	 * @param aTable the table to display
	 * @param isEditable whether the rows of the table may be changed
	 */
	public PropertyTableModelSupport(PropertyTable aTable, boolean isEditable) {
		table = aTable;
		editable = isEditable;
	}
	
	/**
	 * The key list is rebuilt only after a setter sets keys to null. Pending inserts, which are not
	 * in the database yet, follow its keys in the order they were created. Include keys restrict
	 * it, hidden keys are removed from it, and pending deletes are always removed.
	 */
	public List<Long> readKeys() {
		if (keys != null) {
			return keys;
		}
		keys = table.keyset(order, condition);
		keys.addAll(insertKeys);
		if (includeKeys != null) {
			for (ListIterator<Long> i = keys.listIterator(); i.hasNext(); ) {
				Long key = i.next();
				if (!includeKeys.contains(key)) {
					i.remove();
				} else if ((hiddenKeys != null) && hiddenKeys.contains(key)) {
					i.remove();
				}
			}
		} else if (hiddenKeys != null) {
			keys.removeAll(hiddenKeys);
		}
		keys.removeAll(deletedKeys);
		return keys;
	}

	public Condition getCondition() {
		return condition;
	}

	public void setCondition(Condition aCondition) {
		// Unlike hidden and include keys, a new condition does not fire dataChanged.
		if ((condition == aCondition) || ((condition != null) && condition.equals(aCondition))) {
			return;
		}
		keys = null;
		condition = aCondition;
	}

	public OrderBy[] getOrder() {
		return order;
	}

	public void setOrder(OrderBy[] aOrder) {
		// Arrays compare by identity here, so only the same array instance skips the reload.
		if ((order == aOrder) || ((order != null) && order.equals(aOrder))) {
			return;
		}
		keys = null;
		order = aOrder;
	}
	
	public PropertyMap getRow(int row) {
		if (row >= readKeys().size()) {
			return null;
		} else {
			// check for row in keys
			Long key = keys.get(row);
			PropertyMap map = null;
			// A read-only model never looks in the change cache.
			if (editable) {
				// check in local cache
				map = changeCache.get(key);
				if (map != null) {
					return map;
				}
			}
			// check in database cache
			map = cache.get(key);
			if (map != null) {
				return map;
			}
			// read from database
			map = table.select(key);
			cache.put(key, map);
			return map;
		}
	}
	
	public Set<Long> getHiddenKeys() {
		return hiddenKeys;
	}
	
	public void setHiddenKeys(Set<Long> aHiddenKeys) {
		// Compared by identity. Changing the same set in place and passing it again does not
		// refresh the view.
		if (hiddenKeys == aHiddenKeys) {
			return;
		}
		hiddenKeys = aHiddenKeys;
		keys = null;
		dataChanged();
	}
	
	public Set<Long> getIncludeKeys() {
		return includeKeys;
	}
	
	public void setIncludeKeys(Set<Long> aIncludeKeys) {
		if (includeKeys == aIncludeKeys) {
			return;
		}
		includeKeys = aIncludeKeys;
		keys = null;
		dataChanged();
	}
	
	public PropertyMap createRow() {
		// The key list is read first, so the new key is added to it once.
		readKeys();
		PropertyMap row = new PropertyMap();
		Long key = table.createKey();
		row.setKey(key);
		row.setPropertyDescriptors(table.getProperties());
		boolean inserted = insertKeys.add(key);
		assert (inserted) : "inserting a key that already exists: " + key;
		changeCache.put(key, row);
		// The new row goes at the end of the current list, regardless of order.
		keys.add(key);
		dataChanged();
		return row;
	}
	
	public PropertyMap deleteRow(int row) {
		PropertyMap deletedRow = getRow(row);
		if (deletedRow != null) {
			Long key = deletedRow.getKey();
			// A row created and then deleted before saving never reaches the database.
			if (!insertKeys.remove(key)) {
				deletedKeys.add(key);
			}
			changeCache.remove(key);
			// key is a Long, so this removes by value, not by index.
			keys.remove(key);
			dataChanged();
		}
		return deletedRow;
	}
	
	/**
	 * Drops the changes and reads the key list from the database again.
	 */
	public void clearChanges() {
		changeCache.clear();
		insertKeys.clear();
		deletedKeys.clear();
		keys = null;
		dataChanged();
	}
	
	/**
	 * Pending inserts and updates are written first, then deletes. Deleted rows have already left
	 * the change cache, so no key is in both.
	 */
	public void saveChangesToDatabase() {
		for (Iterator<Long> i = changeCache.keySet().iterator(); i.hasNext(); ) {
			Long key = i.next();
			PropertyMap row = changeCache.get(key);
			if (insertKeys.contains(key)) {
				table.insert(row, key);
			} else {
				table.update(row);
			}
		}
		for (Iterator<Long> i = deletedKeys.iterator(); i.hasNext(); ) {
			Long key = i.next();
			table.delete(key);
		}
		clearChanges();
	}

	public PropertyTable getTable() {
		return table;
	}
	
	public boolean isEditable() {
		return editable;
	}

	public Map<Long,PropertyMap> getCache() {
		return cache;
	}

	public Map<Long,PropertyMap> getChangeCache() {
		return changeCache;
	}
	

}
