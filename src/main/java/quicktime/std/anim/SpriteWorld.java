/*
 * A sprite world passing its ID and reference straight to QTObject.
 */
package quicktime.std.anim;

import quicktime.QTObject;

/**
 * A sprite world.
 */
public class SpriteWorld extends QTObject {
	protected SpriteWorld(int id, Object reference) {
		super(id, reference);
	}
}
