/*
 * Builds a root PropertyMap whose descriptors hold a weapon MAP, hangs a child map under it, and
 * follows parent links, descriptor lookup, text conversion, dotted paths and default values. It
 * then checks that entries put with nodePut(…, false) shadow stored values and vanish on
 * nodeRemove(…, false) without changing toString or the root's change count. Real puts and
 * removes, in the child map or in a child list, raise the root's count.
 */
package net.renrolor.chartool.model.property;

import static org.junit.Assert.*;

import java.math.BigDecimal;

import net.renrolor.chartool.ui.component.RPIcon;

import org.junit.Test;

/** The data tree: paths, temporary bindings, change counts and default values. */
public class PropertyMapTest {

    @Test
    public void pathsBindingsAndChanges() {
        PropertyDescriptor weapon = new PropertyDescriptor("weapon", PropertyDescriptorType.MAP);
        weapon.getMapProperties().add(new PropertyDescriptor("name"));
        weapon.getMapProperties().add(new PropertyDescriptor("damage", PropertyDescriptorType.NUMBER));
        weapon.getMapProperties().add(new PropertyDescriptor("icon", PropertyDescriptorType.IMAGE));
        weapon.getMapProperties().setDefaultPropertyName("name");
        PropertyMap root = new PropertyMap();
        // Because the root knows the weapon descriptor, a map put under weapon takes that
        // descriptor and the root as its parent.
        root.setPropertyDescriptors(new PropertyDescriptorMap(weapon));

        long count = root.getChangeCount();
        PropertyMap sword = new PropertyMap();
        root.put("weapon", sword);
        assertTrue(root.getChangeCount() > count);
        assertSame(root, sword.getParent());
        assertSame(weapon, sword.getDescriptor());
        sword.put("name", "Sword");
        // With true, the text is converted by the descriptor's type: "7" becomes BigDecimal 7 and
        // an image path becomes an RPIcon.
        sword.nodePut("damage", "7", true);
        sword.nodePut("icon", "images/sword.png", true);
        assertEquals(new BigDecimal(7), root.nodeGet("weapon.damage"));
        assertEquals("images/sword.png", ((RPIcon) sword.get("icon")).getDescription());
        // A dotted path with a missing segment gives null rather than an error.
        assertNull(root.nodeGet("weapon.none.x"));
        // A map's default value is the value of the property its descriptor map names as default.
        // The root has none, so it gives null.
        assertEquals("Sword", sword.getDefaultValue());
        assertNull(root.getDefaultValue());

        count = root.getChangeCount();
        String data = root.toString() + sword;
        // nodePut with false returns null even though name already held Sword. The binding hides
        // the stored value until nodeRemove with false takes it away.
        assertNull(sword.nodePut("name", "Axe", false));
        sword.nodePut("value", sword, false);
        assertEquals("Axe", sword.get("name"));
        assertSame(sword, sword.get("value"));
        assertTrue(sword.containsKey("value"));
        // size stays 3, counting the stored name, damage and icon, while the bound value is still
        // seen by get and containsKey.
        assertEquals(3, sword.size());
        assertEquals("Axe", sword.nodeRemove("name", false));
        sword.nodeRemove("value", false);
        assertEquals("Sword", sword.get("name"));
        assertFalse(sword.containsKey("value"));
        assertEquals(data, root.toString() + sword);
        // Binding and unbinding left the root's change count untouched.
        assertEquals(count, root.getChangeCount());

        sword.remove("damage");
        assertTrue(root.getChangeCount() > count);
        count = root.getChangeCount();
        PropertyList list = new PropertyList();
        root.put("tags", list);
        list.add("sharp");
        // Both the put and the add reach the root, so its count rises by more than one.
        assertTrue(root.getChangeCount() > count + 1);
        assertSame(root, list.getParent());
    }
}
