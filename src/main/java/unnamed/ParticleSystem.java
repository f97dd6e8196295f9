package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Short-lived coloured particles for shots, flames and deaths. An effect kind is made once by
 * createEffect; emit throws a burst of it at a map pixel; update moves and ages every particle, and
 * draw paints them relative to the camera.
 */
public class ParticleSystem {
	/**
	 * Per kind: shape, speed, particles per burst, life in frames, start r, g, b, end r, g, b,
	 * spread.
	 */
	private int[][] effects = new int[8][];
	private int effectCount;

	/**
	 * Per particle: kind, x and y in 1/16 px, dx and dy in 1/16 px a frame, age; age -1 is a free
	 * slot.
	 */
	private int[][] particles = new int[96][6];

	public ParticleSystem() {
		for (int i = 0; i < particles.length; i++) {
			particles[i][5] = -1;
		}
	}

	public int createEffect(int shape, int speed, int perBurst, int life, int startR, int startG, int startB, int endR,
			int endG, int endB, int spread) {
		effects[effectCount] = new int[] { shape, speed, perBurst, life, startR, startG, startB, endR, endG, endB, spread };
		return effectCount++;
	}

	public void emit(int effect, int x, int y) {
		int[] kind = effects[effect];
		int count = kind[2];
		for (int i = 0; i < particles.length && count > 0; i++) {
			if (particles[i][5] != -1) {
				continue;
			}
			particles[i][0] = effect;
			particles[i][1] = (x + GameMain.randomInt(kind[10] * 2 + 1) - kind[10]) << 4;
			particles[i][2] = (y + GameMain.randomInt(kind[10] * 2 + 1) - kind[10]) << 4;
			particles[i][3] = (GameMain.randomInt(kind[1] * 2 + 1) - kind[1]) << 3;
			particles[i][4] = (GameMain.randomInt(kind[1] * 2 + 1) - kind[1]) << 3;
			particles[i][5] = 0;
			count--;
		}
	}

	public void update() {
		for (int i = 0; i < particles.length; i++) {
			if (particles[i][5] == -1) {
				continue;
			}
			particles[i][1] += particles[i][3];
			particles[i][2] += particles[i][4];
			if (++particles[i][5] >= effects[particles[i][0]][3]) {
				particles[i][5] = -1;
			}
		}
	}

	public void draw(Graphics g) {
		for (int i = 0; i < particles.length; i++) {
			if (particles[i][5] == -1) {
				continue;
			}
			int[] kind = effects[particles[i][0]];
			int age = particles[i][5];
			int life = kind[3];
			// the colour fades from the start colour to the end colour over the particle's life
			g.setColor(kind[4] + (kind[7] - kind[4]) * age / life, kind[5] + (kind[8] - kind[5]) * age / life,
					kind[6] + (kind[9] - kind[6]) * age / life);
			g.fillRect((particles[i][1] >> 4) - GameMain.cameraX, (particles[i][2] >> 4) - GameMain.cameraY, kind[0], kind[0]);
		}
	}
}
