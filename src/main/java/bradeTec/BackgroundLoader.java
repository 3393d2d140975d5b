/*
 * Loads images one at a time on a worker thread. A new request replaces any request that has not
 * started yet, so only the latest one waits. When the same file is asked for again right after it
 * loaded, the stored image is handed back without reading the file.
 */
package bradeTec;

import java.awt.Image;
import java.io.File;

import javax.imageio.ImageIO;

public class BackgroundLoader implements Runnable{
	private File
		currentFile=null,
		nextFile=null;
	private ImageLoadNotify
		currentNotify=null,
		nextNotify=null;

	public synchronized void registerToLoad(File imagePath, ImageLoadNotify notify){
		nextFile=imagePath;		
		nextNotify=notify;
		// currentFile stays non-null while a worker runs, so only an idle loader starts a new
		// thread.
		if (currentFile==null)
		{
			currentFile=nextFile;
			currentNotify=nextNotify;
			new Thread(this).start();
		}
	}
	
	@Override
	public void run() {
		Image img=null;
		File lastFile=null;
		while (getNext())
		{
			if ((lastFile!=null) && (currentFile.equals(lastFile)))
			{
				currentNotify.loadComplete(img);
			}
			else
			{
				try{
					@SuppressWarnings("unused")
					byte[] reserved=new byte[5*1024*1024];
					img = ImageIO.read(currentFile);
					currentNotify.loadComplete(img);
					lastFile=currentFile;
				} catch (Throwable e)
				{
					currentNotify.loadError(e);
				}
				
			}
		}

	}
	
	private synchronized boolean getNext(){
			currentFile=nextFile;
			currentNotify=nextNotify;
			// Clearing under the lock lets registerToLoad see currentFile as null and start a new
			// worker.
			nextFile=null;
			nextNotify=null;
			if (currentFile!=null)
				return true;
			else
				return false;
	}

}
