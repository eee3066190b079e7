package print.io.piopublic;

import print.io.Constants.ProductIds;

/**
 * A product the host app can open the SDK on (PIOConfig.setProductFromApp). A product has an id in
 * the live catalogue and one in the staging catalogue; the config picks one by its live flags.
 */
public enum ProductType {
	/**
	 * Every product passes the same constant twice, so getId returns the same value whichever
	 * catalogue is asked.
	 */
	PHONE_CASE(ProductIds.PHONE_CASE, ProductIds.PHONE_CASE),
	TABLET_CASE(ProductIds.TABLET_CASE, ProductIds.TABLET_CASE),
	FLEECE_BLANKET(ProductIds.FLEECE_BLANKET, ProductIds.FLEECE_BLANKET),
	WOVEN_BLANKET(ProductIds.WOVEN_BLANKET, ProductIds.WOVEN_BLANKET),
	CANVAS_WRAPS(ProductIds.CANVAS_WRAPS, ProductIds.CANVAS_WRAPS),
	FRAMED_PRINTS(ProductIds.FRAMED_PRINTS, ProductIds.FRAMED_PRINTS),
	ACRYLIC_PRINTS(ProductIds.ACRYLIC_PRINTS, ProductIds.ACRYLIC_PRINTS),
	METAL_PRINTS(ProductIds.METAL_PRINTS, ProductIds.METAL_PRINTS),
	WOOD_PRINTS(ProductIds.WOOD_PRINTS, ProductIds.WOOD_PRINTS),
	FLAT_CARDS(ProductIds.FLAT_CARDS, ProductIds.FLAT_CARDS),
	SHOWER_CURTAINS(ProductIds.SHOWER_CURTAINS, ProductIds.SHOWER_CURTAINS),
	BEACH_BAGS(ProductIds.BEACH_BAGS, ProductIds.BEACH_BAGS),
	MOUSEPADS(ProductIds.MOUSEPADS, ProductIds.MOUSEPADS),
	WALL_CALENDARS(ProductIds.WALL_CALENDARS, ProductIds.WALL_CALENDARS),
	THROW_PILLOWS(ProductIds.THROW_PILLOWS, ProductIds.THROW_PILLOWS),
	ACRYLIC_BLOCKS(ProductIds.ACRYLIC_BLOCKS, ProductIds.ACRYLIC_BLOCKS),
	CANVAS(ProductIds.CANVAS, ProductIds.CANVAS),
	PRINTS(ProductIds.PRINTS, ProductIds.PRINTS),
	STICKERBOOKS(ProductIds.STICKERBOOKS, ProductIds.STICKERBOOKS),
	MINIBOOKS(ProductIds.MINIBOOKS, ProductIds.MINIBOOKS),
	TINYBOOKS(ProductIds.TINYBOOKS, ProductIds.TINYBOOKS),
	MAGNETS(ProductIds.MAGNETS, ProductIds.MAGNETS),
	MAGNETGRAM(ProductIds.MAGNETGRAM, ProductIds.MAGNETGRAM),
	THICK_PRINTS(ProductIds.THICK_PRINTS, ProductIds.THICK_PRINTS),
	COASTERS(ProductIds.COASTERS, ProductIds.COASTERS);

	private final int liveId;
	private final int stagingId;

	/**
	 * Live id first, staging id second.
	 */
	private ProductType(int liveId, int stagingId) {
		this.liveId = liveId;
		this.stagingId = stagingId;
	}

	/**
	 * @param live true for the live catalogue's id, false for the staging catalogue's
	 */
	public int getId(boolean live) {
		// Example: FRAMED_PRINTS.getId(false) gives its staging id.
		return live ? liveId : stagingId;
	}
}
