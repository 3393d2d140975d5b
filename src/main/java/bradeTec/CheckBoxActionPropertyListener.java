/*
 * Keeps a button's selected state and the Action value stored under KEY_SELECTED in step. Clicking
 * the button writes its state into the action, and a property change from the action sets the
 * button.
 */
package bradeTec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Action;

/**
 *	CheckBoxActionPropertyListener connects AbstractButton with the selected state of an Action
 *
 */

public class CheckBoxActionPropertyListener implements PropertyChangeListener, ActionListener{
	private AbstractButton target;
	private Action action;
	public static String 
		KEY_SELECTED="CheckBoxActionPropertyListener_Selected";	
	
	public CheckBoxActionPropertyListener(AbstractButton button, Action action){
		target=button;
		this.action=action;
		// The constructor wires only button-to-action; makeConnection also adds the
		// action-to-button direction.
		target.addActionListener(this);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName() == KEY_SELECTED){
			Boolean state = (Boolean)evt.getNewValue();
			target.setSelected(state);
		}
	}

	static void makeConnection(AbstractButton button, Action act){
		CheckBoxActionPropertyListener listener = new CheckBoxActionPropertyListener(button, act);
		act.addPropertyChangeListener(listener);//...let listener to receive information from the action
	}

	public void actionPerformed(ActionEvent e) {
		// Any change event this fires comes back through propertyChange and sets the button to the
		// state it already has.
		action.putValue(KEY_SELECTED, new Boolean(target.isSelected()));
	}

}
