/*
 * Adapts a PropertyTable to a Swing table model. Row keys, caching, pending inserts and deletes,
 * and saving are handed to a PropertyTableModelSupport, whose dataChanged hook calls
 * fireTableDataChanged. Columns come from a PropertyDescriptorMap built from the requested
 * property names, with an optional leading Boolean select column whose values are stored by row
 * key rather than by row index. getValueAt, getColumnClass and isCellEditable each branch on the
 * column's descriptor type: images show as icons or description strings, and script columns show
 * their text or a result run against scriptContext. A sortable wrapper, created on first request,
 * turns its sorting columns into OrderBy entries on the support.
 */
package net.renrolor.chartool.model.db;

import com.jidesoft.grid.ISortableTableModel;
import com.jidesoft.grid.SortableTableModel;

import java.awt.Dimension;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import net.renrolor.chartool.model.property.PropertyDescriptor;
import net.renrolor.chartool.model.property.PropertyDescriptorMap;
import net.renrolor.chartool.model.property.PropertyDescriptorType;
import net.renrolor.chartool.model.property.PropertyMap;
import net.renrolor.chartool.model.property.ScriptPropertyValue;
import net.renrolor.chartool.ui.component.RPIcon;
import net.renrolor.chartool.ui.component.RPIconFactory;

public class PropertyTableModel extends AbstractTableModel {

	private PropertyTableModelSupport ptms;
	private PropertyDescriptorMap supportedProperties;
	/**
	 * Non-null only when the select column was requested, and every select-column branch tests it.
	 * Keys are row keys, and a key with no entry reads as unselected.
	 */
	private Map<Long,Boolean> selectedRowMap;
	/**
	 * When true, image cells hold the icon description string and the column class is String.
	 * Otherwise each cell holds a 16x16 icon from RPIconFactory.asyncGet.
	 */
	private boolean imageAsDescriptor;
	/**
	 * Context for running script cells. When it is null and showScriptText is false, script cells
	 * fall through to the row's raw value.
	 */
	private PropertyMap scriptContext = null;
	/**
	 * Created by the first createSortableTableModel call; clearChanges re-sorts only once it
	 * exists.
	 */
	private SortablePropertyTableModel sortableTableModel;
	private boolean showScriptText;
	
	public static final String SELECT_COLUMN = "Select";
	
	public static final int SELECT_COLUMN_INDEX = 0;
	
	public static final Dimension MAX_ICON_SIZE = new Dimension(16, 16);
	
	/**
	 * 
	 * @param aTable the table to display
	 * @param theSupportedProperties a list of the property names from the table that should be shown
	 * @param selectRows adds a leading check box column for selecting rows
	 * @param isEditable whether the rows of the table may be changed
	 */
	public PropertyTableModel(PropertyTable aTable, List<String> theSupportedProperties, boolean selectRows, boolean isEditable) {
		assert (aTable != null) : "A table was required but null was passed.";
		// Gives the support a dataChanged that refreshes this model's listeners after hidden or
		// include keys change and after create, delete or clear.
		ptms = new PropertyTableModelSupport(aTable, isEditable) {
			@Override
			public void dataChanged() {
				PropertyTableModel.this.fireTableDataChanged();
			}
		};
		// Reads the table through ptms, so it must come after ptms is assigned.
		setSupportedProperties(theSupportedProperties);
		if (selectRows) {
			// Added at index 0 after filtering, which is why SELECT_COLUMN_INDEX is 0 and every
			// property column shifts right by one.
			supportedProperties.add(0, new PropertyDescriptor(SELECT_COLUMN, SELECT_COLUMN, SELECT_COLUMN, null));
			selectedRowMap = new HashMap<Long,Boolean>();
		}
	}
	
	public PropertyTable getPropertyTable() {
		return ptms.getTable();
	}
	
	public int getRowCount() {
		// May rebuild the key list from the database if a setter has cleared it.
		return ptms.readKeys().size();
	}

	public int getColumnCount() {
		return supportedProperties.size();
	}

	@Override
	public String getColumnName(int aColumn) {
		return supportedProperties.get(aColumn).getDisplayName();
	}

	public Object getValueAt(int aRowIndex, int aColumnIndex) {
		// Returns null for a stale index past the current row count instead of reading a missing
		// row.
		if (aRowIndex >= ptms.readKeys().size()) {
			return null;
		} else if ((selectedRowMap != null) && (aColumnIndex == SELECT_COLUMN_INDEX)) {
			Long key = ptms.getRow(aRowIndex).getKey();
			Boolean selected = selectedRowMap.get(key);
			return (selected == null? Boolean.FALSE: selected);
		} else {
			PropertyDescriptor pd = supportedProperties.get(aColumnIndex);
			// The game property name is preferred over the plain name; setValueAt writes under the
			// same rule.
			String name = pd.getGamePropertyName();
			if (name == null) {
				name = pd.getPropertyName();
			}
			// STRING, NUMBER and BOOLEAN break to the generic lookup at the end. IMAGE returns its
			// own rendering, and SCRIPT returns its own unless it breaks.
			switch (pd.getType()) {
			case STRING:
			case NUMBER:
			case BOOLEAN:
				break;
			case IMAGE:
				RPIcon icon = (RPIcon) ptms.getRow(aRowIndex).get(name);
				if (icon == null) {
					return null;
				} else if (!imageAsDescriptor) {
					return RPIconFactory.getInstance().asyncGet(icon.getDescription(), MAX_ICON_SIZE.width, MAX_ICON_SIZE.height);
				} else {
					return icon.getDescription();
				}
			case SCRIPT: {
				if (showScriptText) {
					// showScriptText is checked first, so the source text is shown even when a
					// context is set.
					return ((ScriptPropertyValue) ptms.getRow(aRowIndex).nodeGet(name)).getScript();
				} else if (scriptContext != null) {
					ScriptPropertyValue spv = (ScriptPropertyValue) ptms.getRow(aRowIndex).nodeGet(name);
					Object value = spv.execute(scriptContext);
					// A null result falls through to the break and then to the raw row value.
					if (value != null) {
						return value.toString();
					}
				}
				break;
			}
			case SLOT:
			case MAP:
			case LIST:
				throw new UnsupportedOperationException ("Maps, Lists and Slots can't be in tables right now, so this shouldn't happen");
			default:
				assert (false) : "Unsupported property type: " + pd.getType();
				return null;
			}
			return ptms.getRow(aRowIndex).get(name);
		}
	}
	
	@Override
	public boolean isCellEditable(int aRowIndex, int aColumnIndex) {
		if ((selectedRowMap != null) && (aColumnIndex == SELECT_COLUMN_INDEX)) {
			return true;
		} else if ((!ptms.isEditable()) || (supportedProperties.get(aColumnIndex).getType() == PropertyDescriptorType.SCRIPT)) {
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	public Class<?> getColumnClass(int aColumnIndex) {
		if ((selectedRowMap != null) && (aColumnIndex == SELECT_COLUMN_INDEX)) {
			return Boolean.class;
		} else {
			PropertyDescriptor pd = supportedProperties.get(aColumnIndex);
			switch (pd.getType()) {
			case STRING:
				return String.class;
			case IMAGE:
				// Must match the image branch of getValueAt, so the declared class agrees with the
				// value actually returned.
				if (imageAsDescriptor) {
					return String.class;
				} else {
					return RPIcon.class;
				}
			case NUMBER:
				return BigDecimal.class;
			case BOOLEAN:
				return Boolean.class;
			case SCRIPT:
				return String.class;
			default:
				assert (false) : "Unsupported property type: " + pd.getType();
				//FALLTHROUGH
			}
			// With assertions disabled, an unknown type is reported as String.
			return String.class;
		}
	}

	@Override
	public void setValueAt(Object aValue, int aRowIndex, int aColumnIndex) {
        if ((selectedRowMap != null) && (aColumnIndex == SELECT_COLUMN_INDEX)) {
			// Stored by row key, so a selection stays with its row when sorting or filtering moves
			// it.
			selectedRowMap.put(ptms.getRow(aRowIndex).getKey(), (Boolean) aValue);
        } else if (ptms.isEditable()) {
			PropertyDescriptor pd = supportedProperties.get(aColumnIndex);
			PropertyMap map = ptms.getRow(aRowIndex);
			// Puts under the name getValueAt reads; an image's typed path becomes its icon.
			String name = (pd.getGamePropertyName() != null ? pd.getGamePropertyName() : pd.getPropertyName());
			map.put(name, (pd.getType() == PropertyDescriptorType.IMAGE && aValue instanceof String)
					? PropertyDescriptorType.IMAGE.propertyFromString((String) aValue, null) : aValue);
			Long key = map.getKey();
			// Only the first edit of a row records it in the change cache and drops it from the
			// read cache. Later edits reach the same map, because getRow returns changeCache
			// entries first. For example, editing key 7 twice: the first edit moves 7 into
			// changeCache; the second finds it there and changes nothing else.
			if (!ptms.getChangeCache().containsKey(key)) {
				ptms.getChangeCache().put(key, map);
				ptms.getCache().remove(key);
			}
        }
	}
	
	public SortableTableModel createSortableTableModel() {
		if (sortableTableModel == null) {
			// One instance is kept, so repeated calls share the same sorting state.
			sortableTableModel = new SortablePropertyTableModel();
		}
		return sortableTableModel;
	}
	
	public PropertyDescriptorMap getSupportedProperties() {
		return supportedProperties;
	}

	public void setSupportedProperties(List<String> aSupportedProperties) {
		if (aSupportedProperties == null) {
			// A null list selects every property of the table, in the table's order.
			supportedProperties = new PropertyDescriptorMap(ptms.getTable().getProperties().toArray(new PropertyDescriptor[ptms.getTable().getProperties().size()]));
		} else {
			supportedProperties = new PropertyDescriptorMap();
			for (String prop: aSupportedProperties) {
				try {
					// Names missing from the table, whether returned as null or thrown, are
					// skipped. Requested order is kept, and the column count can be lower than the
					// list size.
					PropertyDescriptor pd = ptms.getTable().getProperties().get(prop);
					if (pd != null) {
						supportedProperties.add(pd);
					}
				} catch (IllegalArgumentException e) {
					//ignore.  the property is missing from this table.
				}
			}
		}
	}

	public boolean isImageAsDescriptor() {
		return imageAsDescriptor;
	}

	public void setImageAsDescriptor(boolean aImageAsDescriptor) {
		imageAsDescriptor = aImageAsDescriptor;
	}

	public PropertyMap getScriptContext() {
		return scriptContext;
	}

	public void setScriptContext(PropertyMap aScriptContext) {
		scriptContext = aScriptContext;
	}

	public Condition getCondition() {
		return ptms.getCondition();
	}

	public void setCondition(Condition aCondition) {
		ptms.setCondition(aCondition);
	}

	public OrderBy[] getOrder() {
		return ptms.getOrder();
	}

	public void setOrder(OrderBy[] aOrder) {
		ptms.setOrder(aOrder);
	}
	
	public PropertyMap getRow(int row) {
		return ptms.getRow(row);
	}

	public Set<Long> getHiddenKeys() {
		return ptms.getHiddenKeys();
	}

	public void setHiddenKeys(Set<Long> aHiddenKeys) {
		ptms.setHiddenKeys(aHiddenKeys);
	}

	public Set<Long> getIncludeKeys() {
		return ptms.getIncludeKeys();
	}

	public void setIncludeKeys(Set<Long> aIncludeKeys) {
		ptms.setIncludeKeys(aIncludeKeys);
	}
	
	public PropertyMap createRow() {
		return ptms.createRow();
	}
	
	public PropertyMap deleteRow(int row) {
		return ptms.deleteRow(row);
	}
	
	public void clearChanges() {
		ptms.clearChanges();
		if (sortableTableModel != null) {
			// Reapplies the current sorting columns as the support's order after the support has
			// discarded its key list.
			sortableTableModel.sort();
		}
	}
	
	public void saveChangesToDatabase() {
		ptms.saveChangesToDatabase();
	}

	public boolean isShowScriptText() {
		return showScriptText;
	}

	public void setShowScriptText(boolean aShowScriptText) {
		showScriptText = aShowScriptText;
	}
	
	private class SortablePropertyTableModel extends SortableTableModel {
		
		public SortablePropertyTableModel() {
			super(PropertyTableModel.this);
		}
		
		/**
		 * Passes the sorting columns on to the table support as its order.
		 */
		protected void sort() {
			PropertyDescriptorMap supported = getSupportedProperties();
			List<ISortableTableModel.SortItem> items = getSortingColumns();
			// For example, sorting column 2 descending and then column 1 ascending yields two
			// OrderBy entries, in that order, using each descriptor's plain property name. Column
			// indexes include the select column when present.
			OrderBy[] order = new OrderBy[items.size()];
			for (int i=0; i<items.size(); i++) {
				ISortableTableModel.SortItem item = items.get(i);
				order[i] = new OrderBy(supported.get(item.getColumn()).getPropertyName(), item.isAscending());
			}
			// A new array is built on every call, and the array equality check in setOrder
			// compares references. So each sort clears the support's key list.
			ptms.setOrder(order);
		}
	
		@Override
		public boolean isColumnSortable(int column) {
			// Select, image and script columns are never sortable; all other columns use JIDE's
			// default rule.
			if ((selectedRowMap != null) && (column == SELECT_COLUMN_INDEX)) {
				return false;
			} else {
				switch (supportedProperties.get(column).getType()) {
				case IMAGE:
				case SCRIPT:
					return false; 
				default:
					return (super.isColumnSortable(column));
				}
			}
		}
	
	}
	
}
