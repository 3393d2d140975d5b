package bradeTec;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * The row of camera buttons under the pose view.
 */
public class ControlPane extends JPanel {

	private static final long serialVersionUID = -2731598315428260943L;

	public ControlPane(ControlActions actions) {
		setBackground(Color.BLACK);
		add(new JButton(actions.getBReset()));
		add(new JButton(actions.getBPrevPose()));
		add(new JButton(actions.getBNextPose()));
		add(new JButton(actions.getBLeft()));
		add(new JButton(actions.getBRight()));
		add(new JButton(actions.getBUp()));
		add(new JButton(actions.getBDown()));
		JToggleButton animate = new JToggleButton(actions.getBAnimate());
		// Keeps the toggle in step with the action's selected flag, as the menu item does.
		CheckBoxActionPropertyListener.makeConnection(animate, actions.getBAnimate());
		add(animate);
	}
}
