package bradeTec;

import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.io.File;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Accepts files dropped on a component or on any component inside it, also on those added
 * later, and hands them to a listener. A drop of anything but files is refused.
 */
public class FileDrop {

	/**
	 * Receives the dropped files.
	 */
	public interface Listener {
		void filesDropped(File[] files);
	}

	private Listener listener;

	private DropTargetAdapter dropHandler = new DropTargetAdapter() {

		@Override
		public void dragEnter(DropTargetDragEvent e) {
			if (e.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
				e.acceptDrag(DnDConstants.ACTION_COPY);
			else
				e.rejectDrag();
		}

		@Override
		public void drop(DropTargetDropEvent e) {
			if (!e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				e.rejectDrop();
				return;
			}
			e.acceptDrop(DnDConstants.ACTION_COPY);
			try {
				List<?> list = (List<?>) e.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
				final File[] files = list.toArray(new File[list.size()]);
				e.dropComplete(true);
				// The listener may open a dialog, so it runs after the drop has ended.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						listener.filesDropped(files);
					}
				});
			} catch (Exception ex) {
				e.dropComplete(false);
			}
		}
	};

	/**
	 * @param c Component that accepts the drop, with all components inside it.
	 * @param l Listener that receives the files.
	 */
	public FileDrop(Component c, Listener l) {
		listener = l;
		makeDropTarget(c);
	}

	private void makeDropTarget(Component c) {
		new DropTarget(c, dropHandler);
		if (c instanceof Container) {
			Container cont = (Container) c;
			cont.addContainerListener(new ContainerAdapter() {
				@Override
				public void componentAdded(ContainerEvent e) {
					makeDropTarget(e.getChild());
				}
			});
			for (Component child : cont.getComponents())
				makeDropTarget(child);
		}
	}
}
