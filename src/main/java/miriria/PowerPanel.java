/*
 * Builds a fixed-size Swing card that shows one power and recolors and refills itself from a
 * character-sheet controller's data. The constructor lays out every label, sub-panel and button,
 * then groups components into three arrays used for recoloring. When any property of the `name`
 * label changes, `propertyChange` looks up the controller stored as a client property, subscribes
 * to it once, and redraws from its `PropertyMap`: colors by power type, star marks for the attack
 * type, an HTML description, the level, the type caption and which button rows to hide. Later
 * controller change events go to `stateChanged`, which only enables or disables the action
 * buttons.
 */
package miriria;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.JideButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.renrolor.chartool.model.property.PropertyMap;
import net.renrolor.chartool.ui.charsheet.CharSheetController;
import net.renrolor.chartool.ui.charsheet.component.CharSheetCheckBox;
import net.renrolor.chartool.ui.charsheet.component.CharSheetEditorPane;
import net.renrolor.chartool.ui.charsheet.component.CharSheetJideButton;
import net.renrolor.chartool.ui.charsheet.component.CharSheetLabel;
import net.renrolor.chartool.ui.charsheet.component.CharSheetUtils;
import net.renrolor.chartool.ui.component.ConfigurableLineBorder;

/**
 * Listens in two ways: property changes on the `name` label drive a full redraw, and change events
 * from the controller toggle the buttons once `propertyChange` has subscribed to the controller.
 */
public class PowerPanel extends JPanel implements PropertyChangeListener, ChangeListener
{
    private CharSheetLabel border1;
    private CharSheetLabel border4;
    private CharSheetLabel keywordsLabel;
    private CharSheetLabel spacer1;
    private CharSheetLabel melee;
    private JPanel attackType;
    private CharSheetLabel attackTypeAndRange;
    private CharSheetLabel action;
    private JPanel actionRow;
    private CharSheetLabel border5;
    private CharSheetLabel attackTypeAndRangeLabel;
    private CharSheetLabel actionLabel;
    private CharSheetLabel areaLabel;
    private CharSheetLabel closeLabel;
    private CharSheetLabel classLabel;
    private JPanel sourcePanel;
    private CharSheetJideButton secondaryAttack;
    private CharSheetJideButton usePrimary;
    private JScrollPane textScrollPanel;
    private CharSheetLabel charSheetLabel2;
    private CharSheetLabel charSheetLabel1;
    private CharSheetCheckBox used;
    private JPanel usedPanel;
    private CharSheetJideButton tertiaryAttack;
    private CharSheetJideButton useTertiary;
    private JPanel tertiaryPanel;
    private CharSheetJideButton useSecondary;
    private JPanel secondaryPanel;
    private CharSheetJideButton primaryAttack;
    private JPanel primaryPanel;
    private JPanel actionButtonPanel;
    private CharSheetLabel typeLabel;
    private CharSheetLabel level;
    private CharSheetLabel levelLabel;
    private CharSheetLabel spacer6;
    private CharSheetLabel spacer5;
    private CharSheetLabel spacer4;
    private CharSheetLabel source;
    private CharSheetLabel spacer3;
    private CharSheetEditorPane text;
    private CharSheetLabel target;
    private CharSheetLabel targetLabel;
    private CharSheetLabel defenseLabel;
    private CharSheetLabel spacer2;
    private CharSheetLabel defense;
    private CharSheetLabel vsLabel;
    private CharSheetLabel attackModifierLabel;
    private CharSheetLabel attackModifier;
    private JPanel attackRow;
    private CharSheetLabel rangedLabel;
    private CharSheetLabel meleeLabel;
    private CharSheetLabel area;
    private CharSheetLabel close;
    private CharSheetLabel ranged;
    private CharSheetLabel keywords;
    private CharSheetLabel name;
    private CharSheetLabel border3;
    private CharSheetLabel border2;

    /**
     * Components whose background takes color index 0 of the chosen type row; filled by the
     * constructor after `initGUI`.
     */
    private JComponent[]        fixBG;
    /**
     * Components whose background takes color index 1 of the chosen type row.
     */
    private JComponent[]        fixLight;
    /**
     * Components whose border is recolored; each must carry either a `ConfigurableLineBorder` or a
     * `CompoundBorder` of two of them, because `propertyChange` casts to one or the other.
     */
    private JComponent[]        fixBorder;

    /**
     * Shows the panel alone in a frame. No controller is attached, so the panel keeps its initial
     * texts and colors.
     */
    public static void main(String[] args)
    {
        JFrame frame = new JFrame();
        frame.getContentPane().add(new PowerPanel());
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }

    /**
     * Builds the component tree, then records which components `propertyChange` recolors.
     */
    public PowerPanel()
    {
        // Must run before the arrays below are built, since they copy the current field values;
        // built earlier they would hold only nulls.
        initGUI();

        // The edge strips, the type caption and the button column take the type's first color as
        // background.
        fixBG = new JComponent[] { border1, border2, border3, border4, border5, typeLabel, actionButtonPanel };
        // Caption cells that were given the second, lighter background in `initGUI`; `spacer2`
        // fills the blank cell under "VS".
        fixLight = new JComponent[] { actionLabel, attackTypeAndRangeLabel, meleeLabel, rangedLabel, closeLabel, areaLabel, attackModifierLabel, vsLabel, spacer2, defenseLabel, targetLabel };
        // `close` and `area` are left out on purpose: their single border holds the second color,
        // while this array's single-border case sets the first color, so `propertyChange` colors
        // those two on their own.
        fixBorder = new JComponent[] { keywordsLabel, spacer1, keywords, action, attackTypeAndRange, melee, meleeLabel,ranged, rangedLabel, attackModifier, vsLabel, defense, target, textScrollPanel, classLabel, spacer3, source, spacer4, levelLabel, spacer5, level, spacer6 };
    }

    /**
     * Creates every child in place, one block per component, and stores each in its field. The
     * outer grid has 8 columns and 9 rows: thin columns 1, 6 and 8 and rows 1 and 9 hold colored
     * strips that frame the card, column 7 holds the buttons, and columns 2 to 5 hold the text
     * rows.
     */
    private void initGUI()
    {
        try
        {
            {
                // Column 5 grows and absorbs any spare width; rows 1 and 9 are 5px and 4px frame
                // strips, and row 7 holds the description.
                FormLayout thisLayout = new FormLayout("5px, p, 4dlu, p, p:grow, 5px, p, 5px", "fill:5px, top:25px, fill:25px, p, p, p, fill:p, p, fill:4px");
                this.setLayout(thisLayout);
                // Preferred, minimum and maximum are all 300x365, so a layout that respects these
                // sizes keeps the card fixed.
                this.setPreferredSize(new java.awt.Dimension(300, 365));
                this.setMinimumSize(new java.awt.Dimension(300, 365));
                this.setMaximumSize(new java.awt.Dimension(300, 365));
                this.setSize(new java.awt.Dimension(300, 365));
                this.setBackground(new java.awt.Color(255,255,255));
                {
                    // Left frame strip, spanning all 9 rows of column 1; an opaque label with no
                    // text acts as a solid bar.
                    border1 = new CharSheetLabel();
                    this.add(border1, new CellConstraints("1, 1, 1, 9, default, default"));
                    border1.setBackground(new java.awt.Color(88,141,96));
                    border1.setOpaque(true);
                }
                {
                    // Top frame strip across columns 2 to 8 of row 1.
                    border2 = new CharSheetLabel();
                    this.add(border2, new CellConstraints("2, 1, 7, 1, default, default"));
                    border2.setBackground(new java.awt.Color(88,141,96));
                    border2.setOpaque(true);
                }
                {
                    // Bottom frame strip across columns 2 to 8 of row 9.
                    border3 = new CharSheetLabel();
                    this.add(border3, new CellConstraints("2, 9, 7, 1, default, default"));
                    border3.setBackground(new java.awt.Color(88,141,96));
                    border3.setOpaque(true);
                }
                {
                    border4 = new CharSheetLabel();
                    // Right frame strip in column 8, rows 2 to 7; it stops above row 8, where the
                    // source panel reaches column 8 itself.
                    this.add(border4, new CellConstraints("8, 2, 1, 6, default, default"));
                    border4.setBackground(new java.awt.Color(88,141,96));
                    border4.setOpaque(true);
                }
                {
                    border5 = new CharSheetLabel();
                    // Divider in column 6 between the text rows and the button column, rows 2 to
                    // 6.
                    this.add(border5, new CellConstraints("6, 2, 1, 5, default, default"));
                    border5.setBackground(new java.awt.Color(88,141,96));
                    border5.setOpaque(true);
                }
                {
                    name = new CharSheetLabel();
                    // Spans columns 2 to 5, with a 3-pixel left inset so the title clears the
                    // frame.
                    this.add(name, new CellConstraints(2, 2, 4, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 3, 0, 0)));
                    name.setText("Power Name");
                    name.setFont(new java.awt.Font("Arial", Font.BOLD, 14));
                    name.setName("name");
                    // Added after the setup calls, so the `setText`, `setFont` and `setName` calls
                    // above fire before this panel is listening and cause no redraw.
                    name.addPropertyChangeListener(this);
                }
                {
                    keywordsLabel = new CharSheetLabel();
                    // Small 6-point caption placed top-left in its cell, while the value beside it
                    // sits at the bottom, so caption and value share one 25px row.
                    this.add(keywordsLabel, new CellConstraints("2, 3, 1, 1, default, default"));
                    keywordsLabel.setText(" KEYWORDS");
                    keywordsLabel.setFont(new java.awt.Font("Arial", Font.BOLD, 6));
                    ConfigurableLineBorder keywordsLabelLineBorder = new ConfigurableLineBorder(1, 0, 0, 0, new Color(88,141,96));
                    keywordsLabel.setBorder(keywordsLabelLineBorder);
                    keywordsLabel.setVerticalAlignment(SwingConstants.TOP);
                }
                {
                    spacer1 = new CharSheetLabel();
                    // Fills the 4dlu gap column so the top rule runs unbroken between caption and
                    // value.
                    this.add(spacer1, new CellConstraints("3, 3, 1, 1, default, default"));
                    spacer1.setVerticalAlignment(SwingConstants.TOP);
                    spacer1.setFont(new java.awt.Font("Arial", Font.BOLD, 6));
                    ConfigurableLineBorder spacer1LineBorder = new ConfigurableLineBorder(1, 0, 0, 0, new Color(88,141,96));
                    spacer1.setBorder(spacer1LineBorder);
                }
                {
                    keywords = new CharSheetLabel();
                    this.add(keywords, new CellConstraints("5, 3, 1, 1, default, default"));
                    keywords.setText("Weapon");
                    keywords.setVerticalAlignment(SwingConstants.BOTTOM);
                    keywords.setFont(new java.awt.Font("Arial", Font.PLAIN, 12));
                    ConfigurableLineBorder keywordsLineBorder = new ConfigurableLineBorder(1, 0, 0, 0, new Color(88,141,96));
                    keywords.setBorder(keywordsLineBorder);
                    // Only `propertyChange` writes other components; it never sets this label's
                    // text, so "Weapon" stays until something else changes it.
                    keywords.setName("keywords");
                }
                {
                    actionRow = new JPanel();
                    // Three columns: a 61px action cell, the attack-type grid at its preferred
                    // width, and a growing range cell; the rows are a 24px value line over a 16px
                    // caption line.
                    FormLayout actionRowLayout = new FormLayout("fill:61px, fill:pref, fill:p:grow", "fill:24px, fill:16px");
                    actionRow.setLayout(actionRowLayout);
                    this.add(actionRow, new CellConstraints("2, 4, 4, 1, default, default"));
                    // Transparent so the card's background shows around the cells.
                    actionRow.setOpaque(false);
                    {
                        action = new CharSheetLabel();
                        actionRow.add(action, new CellConstraints("1, 1, 1, 1, default, default"));
                        action.setText("Interrupt");
                        action.setFont(new java.awt.Font("Arial", Font.PLAIN, 12));
                        // The compound border puts the border built first (named dark) outside and
                        // the one named light inside; `propertyChange` relies on that order and
                        // recolors the outside with index 0 and the inside with index 1.
                        ConfigurableLineBorder actionDarkLineBorder = new ConfigurableLineBorder(1, 0, 0, 1, new Color(88,141,96));
                        ConfigurableLineBorder actionLightLineBorder = new ConfigurableLineBorder(1, 0, 0, 1, new Color(139,224,152));
                        CompoundBorder actionCompoundBorder = BorderFactory.createCompoundBorder(actionDarkLineBorder, actionLightLineBorder);
                        action.setBorder(actionCompoundBorder);
                        action.setHorizontalAlignment(SwingConstants.CENTER);
                        action.setName("action");
                    }
                    {
                        actionLabel = new CharSheetLabel();
                        // Caption under the action value, in the lower 16px row of the same
                        // column.
                        actionRow.add(actionLabel, new CellConstraints("1, 2, 1, 1, default, default"));
                        actionLabel.setText("ACTION");
                        actionLabel.setHorizontalAlignment(SwingConstants.CENTER);
                        actionLabel.setBackground(new java.awt.Color(139,224,152));
                        actionLabel.setFont(new java.awt.Font("Arial", Font.PLAIN, 10));
                        actionLabel.setOpaque(true);
                        ConfigurableLineBorder actionLabelLineBorder = new ConfigurableLineBorder(0, 0, 0, 1, new Color(88,141,96));
                        actionLabel.setBorder(actionLabelLineBorder);
                    }
                    {
                        attackType = new JPanel();
                        // A 2x2 grid of pairs: each star cell (22px) sits beside its caption
                        // letter (20px); melee and ranged in row 1, close and area in row 2.
                        FormLayout attackTypeLayout = new FormLayout("fill:22px, fill:20px, fill:22px, fill:20px", "fill:20px, fill:20px");
                        attackType.setLayout(attackTypeLayout);
                        // Spans both rows of the action row, so the grid is as tall as value plus
                        // caption.
                        actionRow.add(attackType, new CellConstraints("2, 1, 1, 2, default, default"));
                        attackType.setOpaque(false);
                        {
                            melee = new CharSheetLabel();
                            attackType.add(melee, new CellConstraints("1, 1, 1, 1, default, default"));
                            // A star marks the chosen attack type; `propertyChange` clears all
                            // four and sets at most one.
                            melee.setText("*");
                            melee.setHorizontalAlignment(SwingConstants.CENTER);
                            melee.setFont(new java.awt.Font("Arial", Font.PLAIN, 12));
                            ConfigurableLineBorder meleeDarkLineBorder = new ConfigurableLineBorder(1, 0, 0, 0, new Color(88,141,96));
                            ConfigurableLineBorder meleeLightLineBorder = new ConfigurableLineBorder(1, 1, 0, 0, new Color(139,224,152));
                            CompoundBorder meleeCompoundBorder = BorderFactory.createCompoundBorder(meleeDarkLineBorder, meleeLightLineBorder);
                            melee.setBorder(meleeCompoundBorder);
                        }
                        {
                            meleeLabel = new CharSheetLabel();
                            attackType.add(meleeLabel, new CellConstraints("2, 1, 1, 1, default, default"));
                            meleeLabel.setText("m");
                            meleeLabel.setHorizontalAlignment(SwingConstants.CENTER);
                            meleeLabel.setFont(new java.awt.Font("D&D 4e icons", Font.BOLD, 12));
                            ConfigurableLineBorder meleeLabelDarkLineBorder = new ConfigurableLineBorder(1, 0, 0, 0, new Color(88,141,96));
                            ConfigurableLineBorder meleeLabelLightLineBorder = new ConfigurableLineBorder(1, 0, 0, 0, new Color(139,224,152));
                            CompoundBorder meleeLabelCompoundBorder = BorderFactory.createCompoundBorder(meleeLabelDarkLineBorder, meleeLabelLightLineBorder);
                            meleeLabel.setBorder(meleeLabelCompoundBorder);
                            meleeLabel.setBackground(new java.awt.Color(139,224,152));
                            meleeLabel.setOpaque(true);
                        }
                        {
                            ranged = new CharSheetLabel();
                            attackType.add(ranged, new CellConstraints("3, 1, 1, 1, default, default"));
                            ranged.setText("*");
                            ranged.setHorizontalAlignment(SwingConstants.CENTER);
                            ranged.setFont(new java.awt.Font("Arial", Font.PLAIN, 12));
                            ConfigurableLineBorder rangedDarkLineBorder = new ConfigurableLineBorder(1, 0, 0, 0, new Color(88,141,96));
                            ConfigurableLineBorder rangedLightLineBorder = new ConfigurableLineBorder(1, 0, 0, 0, new Color(139,224,152));
                            CompoundBorder rangedCompoundBorder = BorderFactory.createCompoundBorder(rangedDarkLineBorder, rangedLightLineBorder);
                            ranged.setBorder(rangedCompoundBorder);
                        }
                        {
                            rangedLabel = new CharSheetLabel();
                            attackType.add(rangedLabel, new CellConstraints("4, 1, 1, 1, default, default"));
                            rangedLabel.setText("r");
                            rangedLabel.setHorizontalAlignment(SwingConstants.CENTER);
                            rangedLabel.setBackground(new java.awt.Color(139,224,152));
                            rangedLabel.setFont(new java.awt.Font("D&D 4e icons", Font.BOLD, 12));
                            rangedLabel.setOpaque(true);
                            ConfigurableLineBorder rangedLabelDarkLineBorder = new ConfigurableLineBorder(1, 0, 0, 0, new Color(88,141,96));
                            ConfigurableLineBorder rangedLabelLightLineBorder = new ConfigurableLineBorder(1, 0, 0, 0, new Color(139,224,152));
                            CompoundBorder rangedLabelCompoundBorder = BorderFactory.createCompoundBorder(rangedLabelDarkLineBorder, rangedLabelLightLineBorder);
                            rangedLabel.setBorder(rangedLabelCompoundBorder);
                        }
                        {
                            close = new CharSheetLabel();
                            attackType.add(close, new CellConstraints("1, 2, 1, 1, default, default"));
                            close.setText("*");
                            close.setHorizontalAlignment(SwingConstants.CENTER);
                            close.setFont(new java.awt.Font("Arial", Font.PLAIN, 12));
                            // A single border that holds the second color, unlike the compound
                            // borders above; this is why `close` is recolored by its own line in
                            // `propertyChange` rather than through `fixBorder`.
                            ConfigurableLineBorder closeLineBorder = new ConfigurableLineBorder(1, 1, 0, 0, new Color(139,224,152));
                            close.setBorder(closeLineBorder);
                        }
                        {
                            closeLabel = new CharSheetLabel();
                            attackType.add(closeLabel, new CellConstraints("2, 2, 1, 1, default, default"));
                            closeLabel.setText("c");
                            closeLabel.setHorizontalAlignment(SwingConstants.CENTER);
                            closeLabel.setBackground(new java.awt.Color(139,224,152));
                            closeLabel.setFont(new java.awt.Font("D&D 4e icons", Font.BOLD, 12));
                            closeLabel.setOpaque(true);
                        }
                        {
                            area = new CharSheetLabel();
                            attackType.add(area, new CellConstraints("3, 2, 1, 1, default, default"));
                            area.setText("*");
                            area.setHorizontalAlignment(SwingConstants.CENTER);
                            area.setFont(new java.awt.Font("Arial", Font.PLAIN, 12));
                            // Same single light border as `close`, with its own recoloring line in
                            // `propertyChange`.
                            ConfigurableLineBorder areaLineBorder = new ConfigurableLineBorder(1, 0, 0, 0, new Color(139,224,152));
                            area.setBorder(areaLineBorder);
                        }
                        {
                            areaLabel = new CharSheetLabel();
                            attackType.add(areaLabel, new CellConstraints("4, 2, 1, 1, default, default"));
                            areaLabel.setText("a");
                            areaLabel.setHorizontalAlignment(SwingConstants.CENTER);
                            areaLabel.setBackground(new java.awt.Color(139,224,152));
                            areaLabel.setFont(new java.awt.Font("D&D 4e icons", Font.BOLD, 12));
                            areaLabel.setOpaque(true);
                        }
                    }
                    {
                        attackTypeAndRange = new CharSheetLabel();
                        // Takes the growing third column, so long range texts get the remaining
                        // width.
                        actionRow.add(attackTypeAndRange, new CellConstraints("3, 1, 1, 1, default, default"));
                        attackTypeAndRange.setText("Melee weapon");
                        attackTypeAndRange.setHorizontalAlignment(SwingConstants.CENTER);
                        attackTypeAndRange.setFont(new java.awt.Font("Arial", Font.PLAIN, 12));
                        ConfigurableLineBorder attackTypeAndRangeDarkLineBorder = new ConfigurableLineBorder(1, 1, 0, 0, new Color(88,141,96));
                        ConfigurableLineBorder attackTypeAndRangeLightLineBorder = new ConfigurableLineBorder(1, 1, 0, 0, new Color(139,224,152));
                        CompoundBorder attackTypeAndRangeCompoundBorder = BorderFactory.createCompoundBorder(attackTypeAndRangeDarkLineBorder, attackTypeAndRangeLightLineBorder);
                        attackTypeAndRange.setBorder(attackTypeAndRangeCompoundBorder);
                        attackTypeAndRange.setName("attackTypeAndRange");
                    }
                    {
                        attackTypeAndRangeLabel = new CharSheetLabel();
                        actionRow.add(attackTypeAndRangeLabel, new CellConstraints("3, 2, 1, 1, default, default"));
                        attackTypeAndRangeLabel.setText("RANGE");
                        attackTypeAndRangeLabel.setHorizontalAlignment(SwingConstants.CENTER);
                        attackTypeAndRangeLabel.setBackground(new java.awt.Color(139,224,152));
                        attackTypeAndRangeLabel.setFont(new java.awt.Font("Arial", Font.PLAIN, 10));
                        attackTypeAndRangeLabel.setOpaque(true);
                        ConfigurableLineBorder attackTypeAndRangeLabelLineBorder = new ConfigurableLineBorder(0, 1, 0, 0, new Color(88,141,96));
                        attackTypeAndRangeLabel.setBorder(attackTypeAndRangeLabelLineBorder);
                    }
                }
                {
                    attackRow = new JPanel();
                    // Attack value 60px, "VS" 25px, defense 60px and a target column that starts
                    // at zero width and takes all spare width.
                    FormLayout attackRowLayout = new FormLayout("fill:60px, fill:25px, fill:60px, fill:0px:grow", "fill:24px, fill:16px");
                    attackRow.setLayout(attackRowLayout);
                    this.add(attackRow, new CellConstraints("2, 5, 4, 1, default, default"));
                    attackRow.setOpaque(false);
                    {
                        attackModifier = new CharSheetLabel();
                        attackRow.add(attackModifier, new CellConstraints("1, 1, 1, 1, default, default"));
                        attackModifier.setText("7");
                        attackModifier.setHorizontalAlignment(SwingConstants.CENTER);
                        attackModifier.setFont(new java.awt.Font("Arial", Font.PLAIN, 12));
                        ConfigurableLineBorder attackModifierDarkLineBorder = new ConfigurableLineBorder(1, 0, 0, 0, new Color(88,141,96));
                        ConfigurableLineBorder attackModifierLightLineBorder = new ConfigurableLineBorder(1, 0, 0, 0, new Color(139,224,152));
                        CompoundBorder attackModifierCompoundBorder = BorderFactory.createCompoundBorder(attackModifierDarkLineBorder, attackModifierLightLineBorder);
                        attackModifier.setBorder(attackModifierCompoundBorder);
                        // This value is not written by `propertyChange`.
                        attackModifier.setName("totalAttackModifier");
                    }
                    {
                        attackModifierLabel = new CharSheetLabel();
                        attackRow.add(attackModifierLabel, new CellConstraints("1, 2, 1, 1, default, default"));
                        attackModifierLabel.setText("ATTACK");
                        attackModifierLabel.setHorizontalAlignment(SwingConstants.CENTER);
                        attackModifierLabel.setBackground(new java.awt.Color(139,224,152));
                        attackModifierLabel.setFont(new java.awt.Font("Arial", Font.PLAIN, 10));
                        attackModifierLabel.setOpaque(true);
                    }
                    {
                        vsLabel = new CharSheetLabel();
                        attackRow.add(vsLabel, new CellConstraints("2, 1, 1, 1, default, default"));
                        vsLabel.setText("VS");
                        vsLabel.setHorizontalAlignment(SwingConstants.CENTER);
                        vsLabel.setBackground(new java.awt.Color(139,224,152));
                        vsLabel.setFont(new java.awt.Font("Arial", Font.BOLD, 10));
                        vsLabel.setOpaque(true);
                        ConfigurableLineBorder vsLabelDarkLineBorder = new ConfigurableLineBorder(1, 0, 0, 0, new Color(88,141,96));
                        ConfigurableLineBorder vsLabelLightLineBorder = new ConfigurableLineBorder(1, 0, 0, 0, new Color(139,224,152));
                        CompoundBorder vsLabelCompoundBorder = BorderFactory.createCompoundBorder(vsLabelDarkLineBorder, vsLabelLightLineBorder);
                        vsLabel.setBorder(vsLabelCompoundBorder);
                    }
                    {
                        defense = new CharSheetLabel();
                        attackRow.add(defense, new CellConstraints("3, 1, 1, 1, default, default"));
                        defense.setText("Fortitude");
                        defense.setHorizontalAlignment(SwingConstants.CENTER);
                        defense.setFont(new java.awt.Font("Arial", Font.PLAIN, 12));
                        ConfigurableLineBorder defenseDarkLineBorder = new ConfigurableLineBorder(1, 0, 0, 0, new Color(88,141,96));
                        // The inner border draws a right edge as well, separating the defense cell
                        // from the target cell.
                        ConfigurableLineBorder defenseLightLineBorder = new ConfigurableLineBorder(1, 0, 0, 1, new Color(139,224,152));
                        CompoundBorder defenseCompoundBorder = BorderFactory.createCompoundBorder(defenseDarkLineBorder, defenseLightLineBorder);
                        defense.setBorder(defenseCompoundBorder);
                        defense.setName("defense");
                    }
                    {
                        // Blank light cell under "VS" so the caption line is one continuous band;
                        // it is in `fixLight` to follow the type color.
                        spacer2 = new CharSheetLabel();
                        attackRow.add(spacer2, new CellConstraints("2, 2, 1, 1, default, default"));
                        spacer2.setHorizontalAlignment(SwingConstants.CENTER);
                        spacer2.setBackground(new java.awt.Color(139,224,152));
                        spacer2.setFont(new java.awt.Font("Arial", Font.BOLD, 10));
                        spacer2.setOpaque(true);
                    }
                    {
                        defenseLabel = new CharSheetLabel();
                        attackRow.add(defenseLabel, new CellConstraints("3, 2, 1, 1, default, default"));
                        defenseLabel.setText("DEFENSE");
                        defenseLabel.setHorizontalAlignment(SwingConstants.CENTER);
                        defenseLabel.setBackground(new java.awt.Color(139,224,152));
                        defenseLabel.setFont(new java.awt.Font("Arial", Font.PLAIN, 10));
                        defenseLabel.setOpaque(true);
                    }
                    {
                        targetLabel = new CharSheetLabel();
                        attackRow.add(targetLabel, new CellConstraints("4, 2, 1, 1, default, default"));
                        targetLabel.setText("TARGET");
                        targetLabel.setHorizontalAlignment(SwingConstants.CENTER);
                        targetLabel.setBackground(new java.awt.Color(139,224,152));
                        targetLabel.setFont(new java.awt.Font("Arial", Font.PLAIN, 10));
                        targetLabel.setOpaque(true);
                        ConfigurableLineBorder targetLabelLineBorder = new ConfigurableLineBorder(0, 1, 0, 0, new Color(88,141,96));
                        targetLabel.setBorder(targetLabelLineBorder);
                    }
                    {
                        target = new CharSheetLabel();
                        attackRow.add(target, new CellConstraints("4, 1, 1, 1, default, default"));
                        target.setText("One creature");
                        target.setHorizontalAlignment(SwingConstants.CENTER);
                        target.setFont(new java.awt.Font("Arial", Font.PLAIN, 12));
                        ConfigurableLineBorder targetDarkLineBorder = new ConfigurableLineBorder(1, 1, 0, 0, new Color(88,141,96));
                        ConfigurableLineBorder targetLightLineBorder = new ConfigurableLineBorder(1, 1, 0, 0, new Color(139,224,152));
                        CompoundBorder targetCompoundBorder = BorderFactory.createCompoundBorder(targetDarkLineBorder, targetLightLineBorder);
                        target.setBorder(targetCompoundBorder);
                        target.setName("target");
                    }
                }
                {
                    // Holds the description; only the top edge has a rule, and a horizontal
                    // scrollbar is never shown, so only vertical scrolling is offered.
                    textScrollPanel = new JScrollPane();
                    ConfigurableLineBorder textLineBorder = new ConfigurableLineBorder(1, 0, 0, 0, new Color(88,141,96));
                    textScrollPanel.setBorder(textLineBorder);
                    textScrollPanel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                    textScrollPanel.setPreferredSize(new java.awt.Dimension(242, 201));
                    // Spans columns 2 to 7, running under the button column as well as the text
                    // rows.
                    this.add(textScrollPanel, new CellConstraints("2, 7, 6, 1, default, default"));
                    {
                        text = new CharSheetEditorPane();
                        textScrollPanel.setViewportView(text);
                        // Set to HTML because `propertyChange` writes marked-up text (`<u>`,
                        // `<br/>` and a styled body).
                        text.setContentType("text/html");
                        // Read-only; the card only displays the description.
                        text.setEditable(false);
                    }
                }
                {
                    sourcePanel = new JPanel();
                    // Caption, gap, 70px class value, gap, caption, gap, 21px level value, gap,
                    // and a growing column for the type caption.
                    FormLayout sourcePanelLayout = new FormLayout("p, 4dlu, 70px, 4dlu, p, 4dlu, 21px, 4dlu, p:grow", "fill:25px");
                    sourcePanel.setLayout(sourcePanelLayout);
                    // Spans columns 2 to 8, reaching the right frame column because `border4`
                    // stops above this row.
                    this.add(sourcePanel, new CellConstraints("2, 8, 7, 1, default, default"));
                    sourcePanel.setOpaque(false);
                    sourcePanel.setForeground(new java.awt.Color(255,255,255));
                    {
                        classLabel = new CharSheetLabel();
                        sourcePanel.add(classLabel, new CellConstraints("1, 1, 1, 1, default, default"));
                        classLabel.setText(" CLASS");
                        classLabel.setVerticalAlignment(SwingConstants.TOP);
                        classLabel.setFont(new java.awt.Font("Arial", Font.BOLD, 6));
                        ConfigurableLineBorder classLabelLineBorder = new ConfigurableLineBorder(1, 0, 0, 0, new Color(88,141,96));
                        classLabel.setBorder(classLabelLineBorder);
                    }
                    {
                        spacer3 = new CharSheetLabel();
                        sourcePanel.add(spacer3, new CellConstraints("2, 1, 1, 1, default, default"));
                        spacer3.setVerticalAlignment(SwingConstants.TOP);
                        spacer3.setFont(new java.awt.Font("Arial", Font.BOLD, 6));
                        ConfigurableLineBorder spacer3LineBorder = new ConfigurableLineBorder(1, 0, 0, 0, new Color(88,141,96));
                        spacer3.setBorder(spacer3LineBorder);
                    }
                    {
                        source = new CharSheetLabel();
                        sourcePanel.add(source, new CellConstraints("3, 1, 1, 1, default, default"));
                        source.setText("Barbarian");
                        source.setVerticalAlignment(SwingConstants.BOTTOM);
                        source.setFont(new java.awt.Font("Arial", Font.PLAIN, 12));
                        ConfigurableLineBorder sourceLineBorder = new ConfigurableLineBorder(1, 0, 0, 0, new Color(88,141,96));
                        source.setBorder(sourceLineBorder);
                        source.setName("source");
                    }
                    {
                        spacer4 = new CharSheetLabel();
                        sourcePanel.add(spacer4, new CellConstraints("4, 1, 1, 1, default, default"));
                        spacer4.setVerticalAlignment(SwingConstants.TOP);
                        spacer4.setFont(new java.awt.Font("Arial", Font.BOLD, 6));
                        ConfigurableLineBorder spacer4LineBorder = new ConfigurableLineBorder(1, 0, 0, 0, new Color(88,141,96));
                        spacer4.setBorder(spacer4LineBorder);
                    }
                    {
                        levelLabel = new CharSheetLabel();
                        sourcePanel.add(levelLabel, new CellConstraints("5, 1, 1, 1, default, default"));
                        levelLabel.setText(" LEVEL");
                        levelLabel.setVerticalAlignment(SwingConstants.TOP);
                        levelLabel.setFont(new java.awt.Font("Arial", Font.BOLD, 6));
                        ConfigurableLineBorder levelLabelLineBorder = new ConfigurableLineBorder(1, 1, 0, 0, new Color(88,141,96));
                        // The extra side of this border draws a divider before the level caption.
                        levelLabel.setBorder(levelLabelLineBorder);
                    }
                    {
                        spacer5 = new CharSheetLabel();
                        sourcePanel.add(spacer5, new CellConstraints("6, 1, 1, 1, default, default"));
                        spacer5.setVerticalAlignment(SwingConstants.TOP);
                        spacer5.setFont(new java.awt.Font("Arial", Font.BOLD, 6));
                        ConfigurableLineBorder spacer5LineBorder = new ConfigurableLineBorder(1, 0, 0, 0, new Color(88,141,96));
                        spacer5.setBorder(spacer5LineBorder);
                    }
                    {
                        level = new CharSheetLabel();
                        sourcePanel.add(level, new CellConstraints("7, 1, 1, 1, default, default"));
                        // Replaced on every redraw: a positive level shows as its number, any
                        // other as "*".
                        level.setText("30");
                        level.setVerticalAlignment(SwingConstants.BOTTOM);
                        level.setFont(new java.awt.Font("Arial", Font.PLAIN, 12));
                        ConfigurableLineBorder levelLineBorder = new ConfigurableLineBorder(1, 0, 0, 0, new Color(88,141,96));
                        level.setBorder(levelLineBorder);
                        level.setHorizontalAlignment(SwingConstants.CENTER);
                    }
                    {
                        spacer6 = new CharSheetLabel();
                        sourcePanel.add(spacer6, new CellConstraints("8, 1, 1, 1, default, default"));
                        spacer6.setVerticalAlignment(SwingConstants.TOP);
                        spacer6.setFont(new java.awt.Font("Arial", Font.BOLD, 6));
                        ConfigurableLineBorder spacer6LineBorder = new ConfigurableLineBorder(1, 0, 0, 0, new Color(88,141,96));
                        spacer6.setBorder(spacer6LineBorder);
                    }
                    {
                        typeLabel = new CharSheetLabel();
                        // In the growing last column; its background and white text make it a
                        // solid badge, recolored through `fixBG`.
                        sourcePanel.add(typeLabel, new CellConstraints("9, 1, 1, 1, default, default"));
                        typeLabel.setBackground(new java.awt.Color(88,141,96));
                        typeLabel.setOpaque(true);
                        typeLabel.setForeground(new java.awt.Color(255,255,255));
                        // Replaced only for the three recognised types; any other type leaves the
                        // previous caption in place.
                        typeLabel.setText("AT-WILL");
                        typeLabel.setHorizontalAlignment(SwingConstants.CENTER);
                        typeLabel.setFont(new java.awt.Font("Arial", Font.BOLD, 14));
                        typeLabel.setVerticalAlignment(SwingConstants.BOTTOM);
                    }
                }
                {
                    actionButtonPanel = new JPanel();
                    // One column of stacked rows; the use button, then the primary, secondary,
                    // tertiary and used sub-panels in rows 1 to 5.
                    FormLayout actionButtonPanelLayout = new FormLayout("p", "p, p, p, p, p, p, p, p, p");
                    actionButtonPanel.setLayout(actionButtonPanelLayout);
                    // Sits in column 7, rows 2 to 6, beside the text rows and above the
                    // description.
                    this.add(actionButtonPanel, new CellConstraints("7, 2, 1, 5, default, default"));
                    actionButtonPanel.setBackground(new java.awt.Color(88,141,96));
                    actionButtonPanel.setForeground(new java.awt.Color(255,255,255));
                    {
                        usePrimary = new CharSheetJideButton();
                        actionButtonPanel.add(usePrimary, new CellConstraints("1, 1, 1, 1, default, default"));
                        // Every button in this column uses the same style, font, white text and no
                        // rollover, so they read as plain text on the colored column.
                        usePrimary.setButtonStyle(JideButton.TOOLBOX_STYLE);
                        usePrimary.setText("USE");
                        usePrimary.setFont(new java.awt.Font("Arial", Font.BOLD | Font.ITALIC, 8));
                        usePrimary.setForeground(new java.awt.Color(255,255,255));
                        // The scripts in this column differ only in the operation ("usePower" or
                        // "powerAttack") and the slot passed last ("primary", "secondary" or
                        // "tertiary").
                        usePrimary.setActionScript("modifyingScript(\"powers\", \"usePower\", rpController, root, node, \"primary\")");
                        usePrimary.setEnabled(true);
                        // Every action button in this column shares this name.
                        usePrimary.setName("node");
                        usePrimary.setRolloverEnabled(false);
                    }
                    {
                        primaryPanel = new JPanel();
                        actionButtonPanel.add(primaryPanel, new CellConstraints("1, 2, 1, 1, default, default"));
                        FormLayout primaryPanelLayout = new FormLayout("p:grow", "2dlu, p");
                        primaryPanel.setLayout(primaryPanelLayout);
                        primaryPanel.setOpaque(false);
                        // The name is the key `propertyChange` passes to `CharSheetUtils.hideRow`
                        // along with whether the power has primary attack text.
                        primaryPanel.setName("_primaryPanel");
                        {
                            primaryAttack = new CharSheetJideButton();
                            primaryPanel.add(primaryAttack, new CellConstraints("1, 2, 1, 1, default, default"));
                            primaryAttack.setButtonStyle(JideButton.TOOLBOX_STYLE);
                            primaryAttack.setText("ATTACK");
                            primaryAttack.setFont(new java.awt.Font("Arial", Font.BOLD | Font.ITALIC, 8));
                            primaryAttack.setForeground(new java.awt.Color(255,255,255));
                            primaryAttack.setOpaque(false);
                            primaryAttack.setActionScript("modifyingScript(\"powers\", \"powerAttack\", rpController, root, node, \"primary\")");
                            primaryAttack.setName("node");
                            primaryAttack.setRolloverEnabled(false);
                        }
                    }
                    {
                        secondaryPanel = new JPanel();
                        actionButtonPanel.add(secondaryPanel, new CellConstraints("1, 3, 1, 1, default, default"));
                        // Two buttons, each preceded by a 2dlu gap row.
                        FormLayout secondaryPanelLayout = new FormLayout("p:grow", "2dlu, p, 2dlu, p");
                        secondaryPanel.setOpaque(false);
                        secondaryPanel.setLayout(secondaryPanelLayout);
                        // Key for `hideRow`, paired with whether secondary attack text exists.
                        secondaryPanel.setName("_secondaryPanel");
                        {
                            useSecondary = new CharSheetJideButton();
                            secondaryPanel.add(useSecondary, new CellConstraints("1, 2, 1, 1, default, default"));
                            useSecondary.setButtonStyle(JideButton.TOOLBOX_STYLE);
                            useSecondary.setText("2ND");
                            useSecondary.setFont(new java.awt.Font("Arial", Font.BOLD | Font.ITALIC, 8));
                            useSecondary.setForeground(new java.awt.Color(255,255,255));
                            useSecondary.setActionScript("modifyingScript(\"powers\", \"usePower\", rpController, root, node, \"secondary\")");
                            useSecondary.setName("node");
                            useSecondary.setRolloverEnabled(false);
                        }
                        {
                            secondaryAttack = new CharSheetJideButton();
                            secondaryPanel.add(secondaryAttack, new CellConstraints("1, 4, 1, 1, default, default"));
                            secondaryAttack.setButtonStyle(JideButton.TOOLBOX_STYLE);
                            secondaryAttack.setText("2ND ATK.");
                            secondaryAttack.setFont(new java.awt.Font("Arial", Font.BOLD | Font.ITALIC, 8));
                            secondaryAttack.setForeground(new java.awt.Color(255,255,255));
                            secondaryAttack.setOpaque(false);
                            secondaryAttack.setActionScript("modifyingScript(\"powers\", \"powerAttack\", rpController, root, node, \"secondary\")");
                            secondaryAttack.setName("node");
                            secondaryAttack.setRolloverEnabled(false);
                        }
                    }
                    {
                        tertiaryPanel = new JPanel();
                        actionButtonPanel.add(tertiaryPanel, new CellConstraints("1, 4, 1, 1, default, default"));
                        FormLayout tertiaryPanelLayout = new FormLayout("p:grow", "2dlu, p, 2dlu, p");
                        tertiaryPanel.setOpaque(false);
                        tertiaryPanel.setLayout(tertiaryPanelLayout);
                        // Key for `hideRow`, paired with whether tertiary attack text exists.
                        tertiaryPanel.setName("_tertiaryPanel");
                        {
                            useTertiary = new CharSheetJideButton();
                            tertiaryPanel.add(useTertiary, new CellConstraints("1, 2, 1, 1, default, default"));
                            useTertiary.setButtonStyle(JideButton.TOOLBOX_STYLE);
                            useTertiary.setText("3RD");
                            useTertiary.setFont(new java.awt.Font("Arial", Font.BOLD | Font.ITALIC, 8));
                            useTertiary.setForeground(new java.awt.Color(255,255,255));
                            useTertiary.setActionScript("modifyingScript(\"powers\", \"usePower\", rpController, root, node, \"tertiary\")");
                            useTertiary.setName("node");
                            useTertiary.setRolloverEnabled(false);
                        }
                        {
                            tertiaryAttack = new CharSheetJideButton();
                            tertiaryPanel.add(tertiaryAttack, new CellConstraints("1, 4, 1, 1, default, default"));
                            tertiaryAttack.setButtonStyle(JideButton.TOOLBOX_STYLE);
                            tertiaryAttack.setText("3RD ATK.");
                            tertiaryAttack.setFont(new java.awt.Font("Arial", Font.BOLD | Font.ITALIC, 8));
                            tertiaryAttack.setForeground(new java.awt.Color(255,255,255));
                            tertiaryAttack.setOpaque(false);
                            tertiaryAttack.setActionScript("modifyingScript(\"powers\", \"powerAttack\", rpController, root, node, \"tertiary\")");
                            tertiaryAttack.setName("node");
                            tertiaryAttack.setRolloverEnabled(false);
                        }
                    }
                    {
                        usedPanel = new JPanel();
                        actionButtonPanel.add(usedPanel, new CellConstraints("1, 5, 1, 1, default, default"));
                        // Centered so the check box sits in the middle of the column.
                        FormLayout usedPanelLayout = new FormLayout("center:p:grow", "2dlu, p");
                        usedPanel.setLayout(usedPanelLayout);
                        usedPanel.setOpaque(false);
                        // Key for `hideRow`; `propertyChange` passes true for at-will powers.
                        usedPanel.setName("_usedPanel");
                        {
                            used = new CharSheetCheckBox();
                            usedPanel.add(used, new CellConstraints("1, 2, 1, 1, default, default"));
                            used.setText("USED");
                            used.setOpaque(false);
                            used.setFont(new java.awt.Font("Arial", Font.BOLD | Font.ITALIC, 8));
                            used.setForeground(new java.awt.Color(255,255,255));
                            used.setName("used");
                            // An empty border removes the check box's default padding so it fits
                            // the narrow column.
                            used.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // A failure is printed and not rethrown, so the constructor still completes, and any
            // field not yet assigned stays null.
            e.printStackTrace();
        }
    }

    /**
     * Set once the panel has subscribed to the controller, so repeated property changes do not add
     * it again.
     */
    private boolean eventReady;

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // The controller is looked up under its class name as a client property; without one
        // nothing is redrawn.
        CharSheetController controller = (CharSheetController) getClientProperty(CharSheetController.class.getName());
        if (controller == null)
            return;

        // Subscription happens before the data check, so the panel listens even if the first
        // redraw finds no data.
        if (!eventReady)
        {
            controller.addChangeListener(this);
            eventReady = true;
        }

        PropertyMap power = controller.getData();
        if (power == null)
            return;

        String pType = (String) power.get("type");

        int type = -1;
        // Kind "item" wins over the type, so an item power gets color row 0 even if its type is
        // "daily"; its type caption is still set from the type further down.
        if ("item".equalsIgnoreCase((String) power.get("kind")))
        {
            type = 0;
        }
        else if ("at-will".equalsIgnoreCase(pType))
        {
            type = 1;
        }
        else if ("encounter".equalsIgnoreCase(pType))
        {
            type = 2;
        }
        else if ("daily".equalsIgnoreCase(pType))
        {
            type = 3;
        }

        // An unrecognised type, as for its label below, leaves the colors of the previous power.
        if (type >= 0)
        {
            // Row `type` of the color table: index 0 for strips and badges, index 1 for the light
            // captions.
            for (JComponent comp : fixBG)
            {
                comp.setBackground(CharacterPowerTableCellRenderer.COLORS[type][0]);
            }
            for (JComponent comp : fixLight)
            {
                comp.setBackground(CharacterPowerTableCellRenderer.COLORS[type][1]);
            }

            // Each entry either has one line border, set to index 0, or a compound border whose
            // outside takes index 0 and inside index 1.
            for (JComponent comp : fixBorder)
            {
                Border border = comp.getBorder();

                if (border instanceof ConfigurableLineBorder)
                {
                    ((ConfigurableLineBorder) border).setColor(CharacterPowerTableCellRenderer.COLORS[type][0]);
                }
                else
                {
                    // Any other border type here would throw a `ClassCastException`, which is why
                    // `fixBorder` holds only these two border shapes.
                    ConfigurableLineBorder inner = (ConfigurableLineBorder) ((CompoundBorder) border).getInsideBorder();
                    inner.setColor(CharacterPowerTableCellRenderer.COLORS[type][1]);
                    ConfigurableLineBorder outer = (ConfigurableLineBorder) ((CompoundBorder) border).getOutsideBorder();
                    outer.setColor(CharacterPowerTableCellRenderer.COLORS[type][0]);
                }
            }
            ((ConfigurableLineBorder) close.getBorder()).setColor(CharacterPowerTableCellRenderer.COLORS[type][1]);
            ((ConfigurableLineBorder) area.getBorder()).setColor(CharacterPowerTableCellRenderer.COLORS[type][1]);
        }

        // All four marks are cleared first, so a missing value leaves no star.
        String attackType = (String) power.get("attackTypeAndRange");
        melee.setText("");
        ranged.setText("");
        close.setText("");
        area.setText("");
        if (attackType != null)
        {
            attackType = attackType.toLowerCase();
            // Only the first match in the order melee, ranged, close, area gets a star; "Melee or
            // ranged 5" marks only melee.
            if (attackType.contains("melee"))
                melee.setText("*");
            else if (attackType.contains("ranged"))
                ranged.setText("*");
            else if (attackType.contains("close"))
                close.setText("*");
            else if (attackType.contains("area"))
                area.setText("*");
        }

        // Sections are added in a fixed order; each `appendText` call adds nothing when its
        // property is null or blank.
        StringBuilder description = new StringBuilder();

        appendText(description, "requirementsText", power, "Requirement: ");
        appendText(description, "trigger", power, "Trigger: ");

        // The return value records whether attack text exists; it later decides whether the
        // primary button row is hidden.
        boolean isAttack = appendText(description, "attack", power, "Attack: ");
        if (isAttack)
        {
            // With a title of null, the defense is joined by a space, giving "Attack: Strength vs.
            // Fortitude"; HTML display collapses the double space.
            description.append(" vs. ");
            appendText(description, "defense", power, null);
        }

        appendText(description, "hit", power, "Hit: ");
        appendText(description, "damage", power, "Damage: ");
        appendText(description, "miss", power, "Miss: ");
        appendText(description, "effect", power, "Effect: ");

        // Secondary attack text, followed by its modifier pair and the same "defense" property.
        boolean isSecondaryAttack = appendText(description, "secondaryAttack", power, "2nd Attack: ");
        if (isSecondaryAttack)
        {
            // Adds the modifier pair, for example " (+3, +7 Total)".
            appendAttack(description, "secondary", power);

            description.append(" vs. ");
            appendText(description, "defense", power, null);
        }

        // Added whether or not a secondary attack was written.
        appendText(description, "secondaryDamage", power, "2nd Damage: ");

        boolean isTertiaryAttack = appendText(description, "tertiaryAttack", power, "3rd Attack: ");
        if (isTertiaryAttack)
        {
            appendAttack(description, "tertiary", power);

            description.append(" vs. ");
            appendText(description, "defense", power, null);
        }

        appendText(description, "tertiaryDamage", power, "3rd Damage: ");
        // An empty title still starts a new line, and its underline wraps nothing, so the notes
        // show without a heading.
        appendText(description, "notes", power, "");

        // The wrapper is added only when something was written; otherwise the pane gets an empty
        // string.
        if (description.length() > 0)
        {
            description.insert(0, "<html><body style='font-family: sans-serif; font-size: 10pt'>");
            description.append("</body></html>");
        }
        text.setText(description.toString());
        // Moves the caret to the start so the pane shows the top of the new text rather than
        // keeping an old scroll position.
        text.setCaretPosition(0);

        // Truncates the decimal; the property must be present as a `BigDecimal`. 12 shows "12",
        // while 0 or below shows "*".
        int pLevel = ((BigDecimal) power.get("level")).intValue();
        if (pLevel > 0)
            level.setText(Integer.toString(pLevel));
        else
            level.setText("*");

        // An unrecognised type skips all three branches and keeps the previous caption.
        if ("at-will".equalsIgnoreCase(pType))
        {
            typeLabel.setText("AT-WILL");
        }
        else if ("encounter".equalsIgnoreCase(pType))
        {
            typeLabel.setText("ENCOUNTER");
        }
        else if ("daily".equalsIgnoreCase(pType))
        {
            typeLabel.setText("DAILY");
        }

        // Each call pairs a sub-panel name from `initGUI` with a flag that is true when the
        // matching attack text was absent.
        CharSheetUtils.hideRow(controller, !isAttack, "_primaryPanel", null);
        CharSheetUtils.hideRow(controller, !isSecondaryAttack, "_secondaryPanel", null);
        CharSheetUtils.hideRow(controller, !isTertiaryAttack, "_tertiaryPanel", null);
        // The same test as `pType` above; the used panel's flag is true only for at-will powers.
        boolean isAtWill = "at-will".equalsIgnoreCase((String) power.get("type"));
        CharSheetUtils.hideRow(controller, isAtWill, "_usedPanel", null);
    }

    /**
     * Appends the base and total modifiers for one attack slot in parentheses. The keys are built
     * from the slot name, so "secondary" reads "secondaryAttackModifier" and
     * "secondaryTotalAttackModifier", and both must be present as `BigDecimal`.
     */
    public void appendAttack(StringBuilder text, String attack, PropertyMap power)
    {
        int mod = ((BigDecimal) power.get(attack + "AttackModifier")).intValue();
        text.append(" (");
        // Only positive values get a plus sign: 3 gives "+3", 0 gives "0" and -2 gives "-2" from
        // the number itself.
        if (mod > 0)
            text.append("+");
        text.append(mod);

        // The same variable is reused for the total.
        mod = ((BigDecimal) power.get(attack + "TotalAttackModifier")).intValue();
        text.append(", ");
        if (mod > 0)
            text.append("+");
        text.append(mod);
        text.append(" Total)");
    }

    /**
     * Appends one property's text to the description and returns whether anything was added. A
     * non-null title becomes an underlined heading on a new line; a null title joins the text to
     * the previous one with a space. Plain text gets line breaks before sentences that start a
     * labeled clause; text starting with `<html>` is inserted without those tags.
     */
    private boolean appendText(StringBuilder text, String prop, PropertyMap power, String title)
    {
        String working = (String) power.get(prop);
        // Null, empty or whitespace-only values add nothing and return false, leaving no separator
        // behind.
        if (working != null && working.trim().length() != 0)
        {
            // No separator before the first section, so the description never begins with a break.
            if (text.length() > 0)
            {
                if (title != null)
                    text.append("<br/>");
                else
                    text.append(' ');
            }
            if (title != null)
            {
                text.append("<u>");
                text.append(title);

                // Scans back from the end past trailing spaces so the underline stops at the last
                // visible character: "Hit: " becomes "<u>Hit:</u> ". The "<u>" just appended
                // always stops the scan, even for an empty title.
                int index = text.length() - 1;
                while (Character.isWhitespace(text.charAt(index)))
                    index--;
                text.insert(index + 1, "</u>");
            }

            int index = -1;
            working = working.trim();
            // The check ignores case, so "<HTML>" also counts as markup.
            if (!working.toLowerCase().startsWith("<html>"))
            {
                // The buffer holds only this value, so the period search below never reaches the
                // heading or earlier sections.
                StringBuilder b = new StringBuilder(working.trim());
                // Visits each colon after position 0; a colon at position 0 or none at all ends
                // the loop.
                while ((index = b.indexOf(":", index + 1)) > 0)
                {
                    // The last period before the colon marks where the labeled clause's sentence
                    // begins.
                    int start = b.lastIndexOf(".", index);
                    // A period that already got its break, for an earlier colon, gets no second.
                    if (start >= 0 && b.indexOf("<br/>", start) != start + 1)
                    {
                        // Replaces the spaces after the period with a break. With "Make an attack.
                        // Target: one creature", the period is at 14, the space at 15 becomes
                        // "<br/>", and the text reads "Make an attack.<br/>Target: one creature".
                        // The whitespace scan always stops, because the colon comes after the
                        // period.
                        start++;
                        int end = start;
                        while (Character.isWhitespace(b.charAt(end)))
                            end++;

                        b.replace(start, end, "<br/>");

                        // Moves the index by the length change, 5 added minus the spaces removed,
                        // so it points back at the same colon: in the example, 15 - 16 + 5 = 4.
                        index += start - end + 5;
                    }
                }

                working = b.toString();
            }
            else
            {
                // Drops the six characters of the leading `<html>`, then a trailing `</html>` if
                // present, so the fragment can sit inside the description's own body.
                working = working.substring(6);
                if (working.toLowerCase().endsWith("</html>"))
                    working = working.substring(0, working.length() - 7);
            }
            // Markup in the value is passed through as is; only plain text gets the inserted
            // breaks.
            text.append(working);

            return true;
        }
        return false;
    }

    @Override
    public void stateChanged(ChangeEvent event)
    {
        // Called by the controller after `propertyChange` subscribed; the event source is taken to
        // be that controller.
        CharSheetController controller = (CharSheetController) event.getSource();
        PropertyMap power = controller.getData();

        // Both flags must be present as Booleans, since unboxing needs a non-null value.
        boolean available = (Boolean) power.get("available");
        // Only the main use button depends on availability.
        usePrimary.setEnabled(available);

        // The attack button and the second and third use and attack buttons all follow this one
        // flag.
        boolean attackReady = (Boolean) power.get("attackReady");
        primaryAttack.setEnabled(attackReady);
        useSecondary.setEnabled(attackReady);
        secondaryAttack.setEnabled(attackReady);
        useTertiary.setEnabled(attackReady);
        tertiaryAttack.setEnabled(attackReady);
    }
}
