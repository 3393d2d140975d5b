package bradeTec;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.management.modelmbean.XMLParseException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 *  Loads the pose data from a metafile.
 */
public class PoseLoader {
	private PoseContainer2 loadedData;
	private String title;
	private File fname;
	private ProgressInfo progressInfo;
	
	public static class Error extends Exception {
		private static final long serialVersionUID = 2819613538159263265L;

		public Error(String desc) {
			super(desc);
		}
	}
	
	/**
	 *  Constructor
	 * @param fname Where is the metafile?
	 * @param progressInfo Callback for updating of progress info.
	 * @throws Throwable XML parsing error etc.
	 */
	PoseLoader(File fname, ProgressInfo progressInfo) throws Throwable {
		// Loading runs inside the constructor, so fname and progressInfo must be set before
		// loadFile() reads them.
		this.fname = fname;
		this.progressInfo = progressInfo;
		loadFile();
	}

	/**
	 * Choose format and load the data.
	 * @throws Throwable on XML parser error etc.
	 */
	private void loadFile() throws Throwable {
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities or DTDs
		docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		Document doc = docBuilder.parse(fname);
		// A document with exactly one <imageSet> is read as the old format, even if it also holds
		// <poses>. Otherwise exactly one <poses> selects the new format. Zero or several of both
		// is rejected.
		NodeList root = doc.getElementsByTagName("imageSet");
		if (root.getLength() == 1)
			loadOldFormat(fname,root);
		else {
			root = doc.getElementsByTagName("poses");
			if (root.getLength() == 1)
				loadNewFormat(fname,root);
			else 
				throw new XMLParseException("Unknown format of metafile: " + fname.getAbsolutePath());
		}
	}

	/**
	 * Load the new format of the metafile.
	 * @param file Where is the metafile?
	 * @param root Root node of the XML structure.
	 * @throws Throwable XML parsing error etc.
	 */
	private void loadNewFormat(File file, NodeList root) throws Throwable {
		Element poses = (Element) root.item(0);
		loadedData = new PoseContainer2();
		
		// Title
		NodeList title = poses.getElementsByTagName("title");
		if (title.getLength() != 0)
			this.title = ((Element)title.item(0)).getChildNodes().item(0).getNodeValue();
		
		// Individual poses
		NodeList poseList = poses.getElementsByTagName("pose");
		int cnt = poseList.getLength();
		for(int i=0; i<cnt; i++) {
			// The range is inclusive at both ends: from="1" to="36" gives 36 frames
			// (rangeTo-rangeFrom+1).
			int rangeFrom = 0, rangeTo = 0;
			Element poseEl = (Element) poseList.item(i);
			// Frame range
			NodeList rangeList = poseEl.getElementsByTagName("range");
			boolean reversed = false;
			// <range> must occur exactly once. Zero or several throw, and so would a pose with no
			// frames at all.
			if (rangeList.getLength() == 1) {
				Element rangeEl = (Element) rangeList.item(0);
				rangeFrom = Integer.parseInt(rangeEl.getAttribute("from"));
				rangeTo = Integer.parseInt(rangeEl.getAttribute("to"));
				if (rangeEl.hasAttribute("reversed") &&
					(Integer.parseInt(rangeEl.getAttribute("reversed")) == 1))
					reversed = true;
			} else
				throw new Error("<range> must be once pere pose, and is also mandatory.");
			// Filename template
			List fileList = new ArrayList();
			NodeList angleList = poseEl.getElementsByTagName("angles");
			// These are the defaults when <angles> has no min or max attribute.
			float angleMin = -90, angleMax = 90;
			NodeList angleNL;
			if (angleList.getLength() == 1) {
				Element angles = (Element) angleList.item(0);
				angleNL = angles.getElementsByTagName("angle");
				if (angles.hasAttribute("min"))
					angleMin = Float.parseFloat(angles.getAttribute("min"));
				if (angles.hasAttribute("max"))
					angleMax = Float.parseFloat(angles.getAttribute("max"));
				int cnt2 = angleNL.getLength();
				// Filenames are appended angle by angle, each angle with all its frames. So the
				// list is angle-major: angles * frames entries.
				for (int j=0; j<cnt2; j++) {
					Element angle = (Element) angleNL.item(j);
					String fname = angle.getAttribute("filename");
					createFileList(fileList,fname,rangeFrom,rangeTo,file.getParent());
				}
			} else 
				throw new Error("<angles> must be once pere pose, and is also mandatory.");
			loadedData.setYAngles(angleMin, angleMax);
			
			// When min == max, the second flag is true only for a negative value. Otherwise it is
			// true when min > max. The fourth flag marks a single fixed angle.
			loadedData.addPose(angleNL.getLength(), rangeTo-rangeFrom+1, fileList, 
					new PoseContainer2.PoseFlags(reversed, 
							angleMin == angleMax ? angleMin < 0 : angleMin > angleMax,
							true,
							angleMin == angleMax));			
		}
		
		// Load the images
		loadedData.loadImages(progressInfo);
	}

	/**
	 * Expand template in the format pic_#.png to list of single filenames.
	 * @param fileList List where to add new filenames.
	 * @param fname Filename template.
	 * @param rangeFrom Frame from
	 * @param rangeTo Frame to
	 * @param basePath Directory, to which the template is relative.
	 * @throws Error on template string format.
	 */
	private void createFileList(
			List fileList, String fname, int rangeFrom, int rangeTo, String basePath) throws Error {
		// Only the first run of consecutive '#' is replaced. Its length is the minimum digit
		// count, and the number is zero-padded to it. Any later '#' stays literal.
		int start = fname.indexOf('#');
		if (start == -1)
			throw new Error("Character '#' missing in filename: " + fname + 
							". This character is used instead the frame number.");
		int end = start;
		while (end < fname.length() && fname.charAt(end) == '#') end++;
		int zeroes = end - start;
		for(int i=rangeFrom; i<=rangeTo; i++) {
			StringBuilder bld = new StringBuilder();
			bld.append(fname);
			bld.delete(start, end);
			// The length before and after the insert gives the printed width of i. For
			// "pic_###.png", i=7 gives "pic_007.png". i=1234 gives "pic_1234.png", because zr goes
			// negative and no zeros are added.
			int len = bld.length();
			bld.insert(start, i);
			int len2 = bld.length();
			int zr = zeroes - (len2 - len);
			for(int z=0; z<zr; z++)
				bld.insert(start, '0');
			fileList.add(new File(basePath, bld.toString()));
		}
	}

	/**
	 *  Load old format of metafile
	 *  @param file Where is the metafile?
	 *  @param root Root node of the XML structure.
	 *  @throws Throwable XML parsing error etc.
	 */
	private void loadOldFormat(File file, NodeList root) throws Throwable {
		Element imageSet = (Element) root.item(0);
		String prefix = imageSet.getAttribute("prefix");
		String ext = imageSet.getAttribute("ext");
		NodeList title = imageSet.getElementsByTagName("title");
		if (title.getLength() != 0)
			this.title = ((Element)title.item(0)).getChildNodes().item(0).getNodeValue();
		NodeList images = imageSet.getElementsByTagName("images");
		Element elem = (Element) images.item(0);
		// The X and Y axes are swapped in the old format
		int rotY = Integer.parseInt(elem.getAttribute("rotX"));
		int rotX = Integer.parseInt(elem.getAttribute("rotY"));
		int poses = Integer.parseInt(elem.getAttribute("poses"));
		NodeList angles = imageSet.getElementsByTagName("angles");
		elem = (Element) angles.item(0);
		float rotYmin = Float.parseFloat(elem.getAttribute("rotXmin"));
		float rotXmin = Float.parseFloat(elem.getAttribute("rotYmin"));
		float rotYmax = Float.parseFloat(elem.getAttribute("rotXmax"));
		float rotXmax = Float.parseFloat(elem.getAttribute("rotYmax"));
		loadedData = new PoseContainer2();
		loadedData.setXAngles(rotXmin, rotXmax);
		loadedData.setYAngles(rotYmin, rotYmax);

		// Load the images
		File basePath = fname.getParentFile();
		// The pad width is the digit count of the highest image index. For example, 10 poses * 36
		// = 360 gives width 3.
		int rotXtot = poses*rotX;
		String maxStr = Integer.toString(rotXtot);
		int zeroesLen = maxStr.length();
		String zeroes = "";
		for(int i=0; i<zeroesLen; i++)
			zeroes += "0";
		List fileList = new ArrayList();
		// Indices start at 1 and advance by rotX per pose. Every row j of a pose reuses the same
		// indices with letter 'a'+j. With rotX=36, pose 0 is 001a..036a, 001b..036b, and pose 1
		// starts at 037a.
		int imgcnt = 1;
		for (int i=0; i<poses; i++) {
			fileList.clear();
			for (int j=0; j<rotY; j++) {
				int imgp = imgcnt;
				for (int k=0; k<rotX; k++) {
					String idxstr = Integer.toString(imgp++);
					StringBuilder bld = new StringBuilder();
					bld.append(prefix);
					// idxstr never has more digits than zeroes, because the index never exceeds
					// poses*rotX.
					bld.append(zeroes.substring(0,zeroes.length()-idxstr.length()));
					bld.append(idxstr);
					bld.append((char)('a' + j));
					bld.append(ext);
					fileList.add(new File(basePath,bld.toString()));
				}
			}
			imgcnt += rotX;
			
			loadedData.addPose(rotY, rotX, fileList,
					new PoseContainer2.PoseFlags(
							rotXmin == rotXmax ? rotXmin < 0 : rotXmin > rotXmax,
							rotYmin == rotYmax ? rotYmin < 0 : rotYmin > rotYmax,
							rotXmin == rotXmax, rotYmin == rotYmax));
		}
		
		// Images are loaded only after every pose is registered, and progress is reported through
		// progressInfo.
		loadedData.loadImages(progressInfo);
	}
	
	/**
	 * What data has been loaded?
	 * @return Loaded data
	 */
	public PoseContainer2 getLoadedData() {
		return loadedData;
	}

	/**
	 * Get the collection title.
	 * @return Collection title.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Get the file name of the meta file.
	 * @return File name of the meta file.
	 */
	public File getFname() {
		return fname;
	}
}
