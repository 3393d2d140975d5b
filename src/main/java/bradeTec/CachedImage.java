package bradeTec;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * 	CachedImage represents one image source. It holds the loaded image and its thumbnail
 *  and reloads the image on demand.
 *
 */

public class CachedImage{
	private ImageCache cache;
	private Image
		image,
	    thumbnail;
	
	File imagePath;

	/**
	 * Creates CachedImage from raw data file.
	 * @param cache - parent cache
	 * @param imagePath - file to load from
	 */
	public CachedImage(ImageCache cache, File imagePath)throws Throwable{
		this.cache=cache;
		this.imagePath=imagePath;
		image=null;
		// The image is read synchronously once here to build the thumbnail.
		createThumbnail(cache.getSugPixels()); // suggested size...
		
	}
	
	public synchronized void createThumbnail(long pixels) throws Throwable{
		// let the image to load - it is loaded only once this way
		Image src = loadImage(null);
		
		// get the original image size
		long w = src.getWidth(null);
		long h = src.getHeight(null);
		long pixsz=w*h;
		
		if (pixsz<pixels)
		{
			image=src; //...small enough to keep the original
			thumbnail=src;
		}
		// Example: 4000x3000 = 12,000,000 pixels with a limit of 1,000,000 gives (int)sqrt(12)+1 =
		// 4, so a 1000x750 thumbnail.
		long scaleDown=(int)Math.sqrt(pixsz/pixels)+1;
		long tw=w/scaleDown;
		long th=h/scaleDown;
		// BufferedImage needs sizes of at least 1.
		if (tw<1) tw=1;
		if (th<1) th=1;
		
		//create scaled image:
		BufferedImage trg=new BufferedImage((int)tw, (int)th, BufferedImage.TYPE_INT_BGR);		
		Graphics2D g=trg.createGraphics();
		g.drawImage(src, 0,0, (int)tw, (int)th, 0,0, (int)w, (int)h, null);

		// assign result			
		thumbnail=trg;
		
		
	}

	/**
	 * Returns approx. number of pixels for one image in cache.
	 */
	public static long memorySizeToPixels(long totalMemory, int countImages ){
		// Example: 800,000,000 bytes for 10 images gives 10,000,000 pixels each.
		return totalMemory/(8*countImages);
	}
	
	/**
	 * Deletes the image from cache. Use only when the image is definitely not used;
	 * it is loaded again by the next call of getImage.
	 */
	public synchronized void freeImage(){
		image=null;
		// maybe the image will be again reloaded when calling getImage (if it fits in the cache)
	}
	

	/**
	 * Loads the image for presentation. Returns a thumbnail during loading.
	 * Returns thumbnail for observer set to thumbnail only.
	 * 
	 * @param observer - view of the image, its settings (mainly if full/thumbnail image should be loaded)
	 * @return Image - thumbnail or real image (this should be drawn by presenter then)
	 */
	public synchronized Image getImage(ImageLoadNotify observer) throws Throwable{		
		// Thumbnail-only observers never start a load.
		if ((observer!=null) && (observer.getThumbOnly()))
			return thumbnail;//...thumbnail required
		else
			if (image==null)
			{
				Image img=loadImage(observer);
				//check if the image is real, if not it returns the thumbnail and will be reloaded
				if (img!=thumbnail)
				{
					image=img;
					cache.setAccessed(this);
					// inform the cache about the access
				}
					
				return img;
			}
			else 
			{
				cache.setAccessed(this);
				return image;
			}
		
	}
	
	/**
	 * 
	 * Tries to load the image into buffer. When OutOfMEM appears, it releases older images from the buffer
	 * @return loaded image or thumbnail image
	 */
	private Image loadImage(ImageLoadNotify observer) throws Throwable{
		// Retries as long as the cache frees memory; rethrows once nothing more can be freed.
		while (true){
			try{
				return createImage(observer);
			}catch (OutOfMemoryError e){
				if (cache.freeSomeMemory())
					; // memory is freed and more attempts to load image with a new buffer are coming
				else
					throw e;
			}
		}
		
	}
	
	/**
	 * Stores the loaded image in this entry before forwarding to the caller's notify.
	 */
	private class CacheNotify implements ImageLoadNotify{
		private ImageLoadNotify nextNotify;
		public CacheNotify(ImageLoadNotify parent)
		{
			nextNotify=parent;
		}

		public void loadComplete(Image img){
			notifyLoadComplete(img);
			nextNotify.loadComplete(img);
		}		
	
		public void loadError(Throwable e){
			if (testOutOfMemory(e))
			{
				if(cache.freeSomeMemory())
				{
					// if some mem. was freed, load again and notify them this notify is not terminal
					cache.loadBackground(imagePath, this);
					// The reload reports to this same notify, so the caller gets only the final
					// outcome.
					return;
				}
				else // no memory was freed, the application probably failed. Send error also
					nextNotify.loadError(e);
			}
			else
				nextNotify.loadError(e);
			// use the thumbnail only
			synchronized (CachedImage.this) {
				image=thumbnail;
			}
		}	
		public void loadStarted(){ // load or reload in progress
			nextNotify.loadStarted();
		};
		public boolean getThumbOnly(){ // thumbnail only required
			return nextNotify.getThumbOnly();
		};
	
	};

	// loads the image into buffer, possibly asynchronously
	Image createImage(ImageLoadNotify observer) throws Throwable{
		// A null observer reads synchronously; OutOfMemoryError reaches the retry in loadImage.
		if (observer==null)
			return ImageIO.read(imagePath); //do it synchronously. The observer won't be noticed.
		else
		{
			observer.loadStarted();
			cache.loadBackground(imagePath, new CacheNotify(observer)); //asynchronous only
			return thumbnail; // the thumbnail !
		}
	}


	public boolean testOutOfMemory(Throwable e){
		try{		
 		    // Only an OutOfMemoryError passes the cast; any other Throwable gives false.
 		    OutOfMemoryError memerr = (OutOfMemoryError)e; // will work if e is OutOfMemory error
		    if (memerr!=null)
		    	return true;
		    else 
		    	return false;
		} catch (ClassCastException x){
			// conversion error: it is NOT OutOfMemory e
			return false;
		}
	}	
	
	private synchronized void notifyLoadComplete(Image img){
		image=img;
		cache.setAccessed(this);
	}
}
