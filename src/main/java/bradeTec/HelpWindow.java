/*
 * Shows a read-only help dialog that renders an HTML page bundled beside the class, and opens
 * activated links through URLLabel.showInBrowser. loadFile reads any resource path relative to
 * this class as UTF-8 text. The constructor loads the help page with it and sets the document base
 * to that same resource.
 */
package bradeTec;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class HelpWindow extends JDialog {

	private static final long serialVersionUID = 3784196782407969298L;

	/**
	 * Reads in 1024-character chunks until read stops returning a positive count. On any failure,
	 * including a missing resource, the error text is appended to whatever was read, so the caller
	 * still gets a string.
	 */
	public static String loadFile(String filename)
	{
		String txt = "";
		try (InputStream is = HelpWindow.class.getResourceAsStream(filename);
		    InputStreamReader rd = new InputStreamReader(is,"UTF-8")) {
		    final int BS = 1024;
			final char[] buff = new char[BS];
			int count;
			while ((count = rd.read(buff))>0) {
				txt = txt + new String(buff, 0, count); 
			}
		}
		catch (Exception e)
		{
			txt = txt + "\r\n\r\nError: " + e.getLocalizedMessage();
		}
		
		return txt;
	}
	
	
	public HelpWindow(Frame owner) {
		super(owner, "Quick Help");
		
		JEditorPane jEditorPane = new JEditorPane();
		jEditorPane.setEditable(false);
		JScrollPane scrollPane = new JScrollPane(jEditorPane);
		HTMLEditorKit kit = new HTMLEditorKit();
		jEditorPane.setEditorKit(kit);
		HTMLDocument doc = (HTMLDocument) kit.createDefaultDocument();
		URL resource = HelpWindow.class.getResource("resources/help/help.html");
		// The base lets relative links and images in the page resolve against the help page's own
		// location.
		doc.setBase(resource);
		String txt = loadFile("resources/help/help.html");
		jEditorPane.setDocument(doc);
		jEditorPane.setText(txt);
		jEditorPane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent ev) {
				if (ev.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
					onActivateLink(ev.getURL());
			}
		});
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		setSize(new Dimension(700,700));
		// Placing the caret at offset 0 keeps the view at the top of the page.
		jEditorPane.select(0,0);
	}

	protected void onActivateLink(int pos, JEditorPane editor)
	{
	}
	
	/**
	 * The cast requires the dialog's owner to be a JFrame.
	 */
	protected void onActivateLink(URL url) {
		URLLabel.showInBrowser(url.toString(), (JFrame)this.getParent());        
	}

}
