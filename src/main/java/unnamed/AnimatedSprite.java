package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Wraps a MIDP Sprite with optional frame sequences and off-screen culling.
 */
public class AnimatedSprite {
	private Sprite sprite;

	private int rowCount;
	private int columnCount;

	private int frameWidth;
	private int frameHeight;

	private boolean mirrored;

	private int frameTotal;

	public int sequences[][];

	private int sequenceIndex;
	private int frameInSequence;

	private int frameIndex;

	private int offsetX;
	private int offsetY;

	private int refX = 0;
	private int refY = 0;

	public AnimatedSprite(String spriteName, int numberOfCols, int numberOfRows, int frameWidth,
						  int frameHeight, int hotspotX, int hotspotY) {
		load(spriteName, numberOfCols, numberOfRows, frameWidth, frameHeight);
		setReferencePixel(hotspotX, hotspotY);	
	}

	public AnimatedSprite(String spriteName, int numberOfCols, int numberOfRows, int frameWidth, int frameHeight) {
		load(spriteName, numberOfCols, numberOfRows, frameWidth, frameHeight);
	}

	public void load(String spriteName, int numberOfCols, int numberOfRows, int frameWidth, int frameHeight) {
		try {
			sprite = new Sprite(Image.createImage(spriteName), frameWidth, frameHeight);
		} catch (Exception exception) {
		}

		// number of cols/rows
		rowCount = numberOfRows;
		columnCount = numberOfCols;

		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;

		// initial values
		sequenceIndex = 0; // starting with sequence 0
		frameInSequence = 0; // first frame of sequence
		frameIndex = 0; // the sequence holds index to first frame of Sprite Sheet
		mirrored = false; // starts not mirrored
		// Pixel width of one sheet row. For example, 4 columns of 16 px gives 64.
		frameTotal = (columnCount * this.frameWidth);
	}

	public void setReferencePixel(int hotspotX, int hotspotY) {
		sprite.defineReferencePixel(hotspotX, hotspotY);
		refX = hotspotX;
		refY = hotspotY;	
	}

	public void setTransformMode(int transformMode) {
		switch (transformMode) {
			case 0 :
				// setTransform replaces the whole transform, so a rotation here drops any
				// mirroring and the reverse.
				sprite.setTransform(Sprite.TRANS_NONE);
				break;
			case 1 :
				sprite.setTransform(Sprite.TRANS_ROT90);
				break;
			case 2 :
				sprite.setTransform(Sprite.TRANS_ROT180);
				break;
			case 3 :
				sprite.setTransform(Sprite.TRANS_ROT270);
				break;
			default :
				break;
		}
	}

	public void setMirrored(boolean mirrored) {
		this.mirrored = mirrored;
		if (this.mirrored) {
			sprite.setTransform(Sprite.TRANS_MIRROR);
		} else {
			sprite.setTransform(Sprite.TRANS_NONE);
		}
	}

	public void setSequence(int sequence) {
		// Reselecting the current sequence returns early so the animation is not restarted.
		if (sequence == sequenceIndex) return;
		sequenceIndex = sequence;
		frameInSequence = 0; // resets animation to first frame of sequence

		setFrame(0);
	}

	/**
	 * With sequences set, frame indexes the current sequence; otherwise it is a raw sheet frame.
	 * An out-of-range index falls back to the first frame.
	 */
	public void setFrame(int frame) {
		try { // evaluate if exists an array, otherwise, assume sequence = 0
			if (sequences == null) {
				sprite.setFrame(frame); // throws for a frame past the sheet
				frameIndex = frame;
				frameInSequence = frame;
			} else {
				frameIndex = sequences[sequenceIndex][frame];
				frameInSequence = frame;
			}

			// calculate offset
			if (rowCount > 1) { // SpriteSheet with more than 1 row
				// Example: frame 5 on a 4-column sheet of 16x16 frames gives offsetX -16 and
				// offsetY -16.
				this.offsetX = -(frameIndex % columnCount) * frameWidth;
				this.offsetY = -(frameIndex / columnCount) * frameHeight;
			} else { // 1 row only (horizontal)
				this.offsetX = -(frameIndex * frameWidth);
				this.offsetY = 0;
			}
		} catch (Exception e) { // animation didn't work as expected, assume first frame
			if (sequences == null) { // sequences=null, no array defined, so use frame
				frameInSequence = 0;
				frameIndex = 0;
			} else { // seqence[sequenceindex] invalid, so cycle to FIRST frame, or frame 0 for a missing sequence
				frameInSequence = 0;
				frameIndex = sequenceIndex >= 0 && sequenceIndex < sequences.length ? sequences[sequenceIndex][0] : 0;
			}
		}
	}

	public int getFrameHeight() {
		return frameHeight;
	}

	/**
	 * Does nothing without sequences, and wraps to frame 0 after the last entry.
	 */
	public void nextFrame() {
		if (sequences == null) return;
		frameInSequence++;
		if (frameInSequence >= sequences[sequenceIndex].length) {
			setFrame(0); // reset loop
		} else {
			setFrame(frameInSequence); // just move forward...
		}
	}

	public void draw(Graphics g, int x, int y) {
		// Culls against the 176x220 screen from the hotspot, so a sprite fully off screen is never
		// painted.
		if ((x - refX > 176 || y - refY > 220 || x - refX + frameWidth < 0 || y - refY + frameHeight < 0)) {
			return; // SKIP out of bounds
		} else {
			sprite.setFrame(frameIndex);
			sprite.setRefPixelPosition(x, y);
			sprite.paint(g);
		}

	}

}
