public final class GameState extends Handler
{
	public boolean active;
	public byte flags;
	public Actor[]		tiles;
	public int	offset;
	public int index;
	public int column;
	public int[][][]	horizontal;
	public GameState owner;
	public int delay2;
	public int activeIndex;// 0-based index of active child
	public GameState[]	children;
	public int count;
	public byte[][]	dictionary;
	public int delay;
	public short[]		cells;
	public int count2;
	public GameState parent2;
	public boolean bonus;
	public int[] data;
	public int[]		heights;
	public int mode2;
	public int limit;
	public boolean dirty2;
	public short[] bounds;
	public int[] values;
	public int phase;
	public int frame;
	public int mode;
	public int count3;
	public boolean locked;
	public GameState dictionary3;
	public GameState root;
	public byte[] bytes;
	public short[][]		grid;
	public int total;
	public byte[] buffer;

	public short[][] board;

	/**
	 * Loads the resources for this screen's kind2 into its fields. Kind 7 also recurses into
	 * other, partner and nextScreen, so those screens must already be set on it.
	 */
	public static void applyKind(GameScreen2 gameScreen) {
		switch (gameScreen.kind2) {
			case 0:
				// Glyph resources run from 123 to 141 (19 entries), which is the next index after
				// the last pair resource in kind 3.
				Frame2 frame2_3 = loadAnimation(29, true, (GameScreen) GameScreen2.app.scene);
				for (int idx = 0; idx < 19; idx++) {
					gameScreen.glyphs[idx] = (Bytes) GameScreen2.fetchResource(123 + idx, frame2_3);
				}
				break;
			case 1:
			case 4:
			case 10:
				GameScreen2.clickATile(gameScreen);
				break;
			case 2:
			case 6:
			case 8:
			case 9:
			case 11:
				makeWheels(gameScreen);
				break;
			case 3:
				Frame2 framexx = loadAnimation(29, true, (GameScreen) GameScreen2.app.scene);
				// Pairs use two consecutive resources each. For example, i = 28 reads 121 and 122,
				// so the 29x2 table covers 65 through 122.
				for (int i = 0; i < 29; i++) {
					for (int j = 0; j < 2; j++) {
						gameScreen.pairs[i][j] = (Bytes) GameScreen2.fetchResource(65 + i * 2 + j, framexx);
					}
				}
				gameScreen.header = (Widget)GameScreen2.fetchResource(6, framexx);
				gameScreen.bannerSprite = (Sprite)GameScreen2.fetchResource(36, framexx);
				gameScreen.overlaySprite = (Sprite)GameScreen2.fetchResource(37, framexx);
				gameScreen.cursorWidget = (Widget)GameScreen2.fetchResource(11, framexx);
				gameScreen.endWidget = (Widget)GameScreen2.fetchResource(5, framexx);
				break;
			case 15:
				Frame2 frame2 = loadAnimation(29, true, (GameScreen) GameScreen2.app.scene);
				gameScreen.endWidget = (Widget)GameScreen2.fetchResource(14, frame2);
				gameScreen.bannerSprite = (Sprite)GameScreen2.fetchResource(38, frame2);
				gameScreen.tileImage = (Image2)GameScreen2.fetchResource(42, frame2);
				gameScreen.bgSprite = (Sprite)GameScreen2.fetchResource(59, frame2);
				gameScreen.boardLayer = (Sprite)GameScreen2.fetchResource(60, frame2);
				gameScreen.header = (Widget)GameScreen2.fetchResource(15, frame2);
				gameScreen.titleImage = (Image2)GameScreen2.fetchResource(41, frame2);
				break;
		case 7:
			GameScreen2.bindLayout(gameScreen);
			Participant p41 = gameScreen.context.entity;
			// The top animation is loaded once and reused on later calls while it stays non-null.
			if (null == p41.top) {
				p41.top = loadAnimation(6, false, p41.scope);
				readGroupItems(p41.top, 3, 16, 0, p41);
			}
			GameState gameState2 = gameScreen.game;
			gameScreen.scoreRow = (Widget)GameScreen2.fetchResource(4, gameScreen.layout);
			gameScreen.pendingTicks = 5;
			gameScreen.lockTicks = 14;
			gameScreen.boardWidget = (Widget)GameScreen2.fetchResource(3, gameScreen.layout);
			gameScreen.subScreen = new GameScreen2(gameScreen.boardWidget, gameScreen.context, gameScreen.layout, 5);
			Widget widget13 = gameScreen.boardWidget;
			Image2 backdrop56 = (Image2)GameScreen2.fetchResource(162, gameScreen.layout);
			gameScreen.tiles[0] = new Actor(widget13, backdrop56, 3);
			Widget widget14 = (Widget)GameScreen2.fetchResource(16, gameScreen.layout);
			Image2 backdrop57 = (Image2)GameScreen2.fetchResource(46, gameScreen.layout);
			gameScreen.tiles[1] = new Actor(widget14, backdrop57, 3);
			Widget widget15 = (Widget)GameScreen2.fetchResource(25, gameScreen.layout);
			Image2 backdrop59 = (Image2)GameScreen2.fetchResource(47, gameScreen.layout);
			gameScreen.tiles[2] = new Actor(widget15, backdrop59, 3);
			Widget widget16 = (Widget)GameScreen2.fetchResource(18, gameScreen.layout);
			Image2 backdrop60 = (Image2)GameScreen2.fetchResource(48, gameScreen.layout);
			gameScreen.tiles[3] = new Actor(widget16, backdrop60, 3);
			// Must run before tiles[4] and tiles[8], which read other.cursorWidget and
			// other.endWidget filled by this call.
			applyKind(gameScreen.other);
			Image2 backdrop61 = (Image2)GameScreen2.fetchResource(53, gameScreen.layout);
			gameScreen.tiles[4] = new Actor(gameScreen.other.cursorWidget, backdrop61, 3);
			// tiles 5, 6 and 7 come from resources 31, 32 and 33 and share backdrop61 with
			// tiles[4]. idx3 ends at 8.
			int idx3 = 5;
			for (int i = 0; i < 3; i++) {
				Widget widget17 = (Widget)GameScreen2.fetchResource(31 + i, gameScreen.layout);
				gameScreen.tiles[idx3] = new Actor(widget17, backdrop61, 3);
				idx3++;
			}
			// The same texcoords and backdrop are shared by tiles[8] and tiles[9].
			short[] texcoords2 = makeTriple(93, 102, 127);
			Image2 backdrop63 = (Image2)GameScreen2.fetchResource(52, gameScreen.layout);
			gameScreen.tiles[idx3] = new Actor(gameScreen.other.endWidget, backdrop63, texcoords2, 3);
			Widget widget18 = (Widget)GameScreen2.fetchResource(30, gameScreen.layout);
			Actor[] tiles2 = gameScreen.tiles;
			int idx4 = idx3;
			Actor tile3 = new Actor(widget18, backdrop63, texcoords2, 3);
			// The index advances before the store, so this actor lands in tiles[9], right after
			// tiles[8].
			idx3 = idx4 + 1;
			tiles2[idx3] = tile3;
			gameScreen.rowSelect = (Widget)GameScreen2.fetchResource(21, gameScreen.layout);
			// Must run before tiles[10], which uses partner.header and partner.titleImage from
			// this call.
			applyKind(gameScreen.partner);
			Actor[] tiles3 = gameScreen.tiles;
			Actor tile4 = new Actor(gameScreen.partner.header, gameScreen.partner.titleImage, 3);
			// tiles[10]
			idx3++;
			tiles3[idx3] = tile4;
			gameScreen.scroller = (Scroller)GameScreen2.fetchResource(61, gameScreen.layout);
			attachScroller(gameScreen.scroller, GameScreen2.app.scene.screen);
			Scroller scroller = gameScreen.scroller;
			scroller.position = 0;
			scroller.dirty = true;
			Image2 backdrop64 = (Image2)GameScreen2.fetchResource(45, gameScreen.layout);
			Widget widget19 = (Widget)GameScreen2.fetchResource(159, gameScreen.layout);
			Actor[] tiles4 = gameScreen.tiles;
			int idx2 = idx3;
			Actor tile5 = new Actor(widget19, backdrop64, 3);
			// tiles[11]
			idx3 = idx2 + 1;
			tiles4[idx3] = tile5;
			Widget widget20 = (Widget)GameScreen2.fetchResource(160, gameScreen.layout);
			Actor[] tiles5 = gameScreen.tiles;
			idx4 = idx3;
			Actor tile6 = new Actor(widget20, backdrop64, 3);
			// This fills tiles[12]. idx3 then skips ahead to 13 for the slot loop.
			idx4++;
			tiles5[idx4] = tile6;
			idx3 = idx4 + 1;
			Image2 backdrop65 = (Image2)GameScreen2.fetchResource(49, gameScreen.layout);
			for (int i2 = 0; i2 < 2; i2++) {
				gameScreen.countLayers[i2] = (Sprite)GameScreen2.fetchResource(34 + i2, gameScreen.layout);
				gameScreen.slotWidgets[i2] = (Widget)GameScreen2.fetchResource(19 + i2, gameScreen.layout);
				Actor[] tiles = gameScreen.tiles;
				// Unlike the stores above, this stores at the old index and then increments. The
				// loop fills tiles[13] and tiles[14] and leaves idx3 at 15.
				int idxs = idx3;
				Actor tile = new Actor(gameScreen.slotWidgets[i2], backdrop65, 3);
				idx3++;
				tiles[idxs] = tile;
			}
			gameScreen.bagWidget = (Widget)GameScreen2.fetchResource(13, gameScreen.layout);
			Widget widget22 = (Widget)GameScreen2.fetchResource(7, gameScreen.layout);
			Image2 backdrop66 = (Image2)GameScreen2.fetchResource(43, gameScreen.layout);
			// The last actor goes in tiles[15], so gameScreen.tiles needs at least 16 entries.
			gameScreen.tiles[idx3] = new Actor(widget22, backdrop66, 3);
			gameScreen.buttonBar = (Image2)GameScreen2.fetchResource(40, gameScreen.layout);
			gameScreen.iconImage = (Image2)GameScreen2.fetchResource(39, gameScreen.layout);
			gameScreen.parent4 = (Widget)GameScreen2.fetchResource(8, gameScreen.layout);
			gameScreen.sideImage = (Image2)GameScreen2.fetchResource(150, gameScreen.layout);
			gameScreen.rackImage = (Image2)GameScreen2.fetchResource(149, gameScreen.layout);
			gameScreen.bagImage = (Image2)GameScreen2.fetchResource(152, gameScreen.layout);
			gameScreen.trayImage = (Image2)GameScreen2.fetchResource(151, gameScreen.layout);
			gameScreen.panel = (Image2)GameScreen2.fetchResource(157, gameScreen.layout);
			gameScreen.frameImage = (Image2)GameScreen2.fetchResource(156, gameScreen.layout);
			gameScreen.tileImage = (Image2)GameScreen2.fetchResource(54, gameScreen.layout);
			gameScreen.counterImage = (Image2)GameScreen2.fetchResource(55, gameScreen.layout);
			gameScreen.titleImage = (Image2)GameScreen2.fetchResource(44, gameScreen.layout);
			gameScreen.iconSprite = (Sprite)GameScreen2.fetchResource(56, gameScreen.layout);
			gameScreen.highlightSprite = (Sprite)GameScreen2.fetchResource(57, gameScreen.layout);
			gameScreen.dragSprite = (Sprite)GameScreen2.fetchResource(58, gameScreen.layout);
			gameScreen.cursorWidget = (Widget)GameScreen2.fetchResource(22, gameScreen.layout);
			applyKind(gameScreen.nextScreen);
			gameScreen.linkWidget = (Widget)GameScreen2.fetchResource(154, gameScreen.layout);
			gameScreen.endWidget = (Widget)GameScreen2.fetchResource(153, gameScreen.layout);
			gameScreen.bannerSprite = (Sprite)GameScreen2.fetchResource(155, gameScreen.layout);
			gameScreen.listWidget = (Widget)GameScreen2.fetchResource(10, gameScreen.layout);
			gameScreen.header = (Widget)GameScreen2.fetchResource(23, gameScreen.layout);
			gameScreen.hintSprite = (Sprite)GameScreen2.fetchResource(28, gameScreen.layout);
			gameScreen.shadeSprite = (Sprite)GameScreen2.fetchResource(29, gameScreen.layout);
			gameScreen.pointerSprite = (Sprite)GameScreen2.fetchResource(26, gameScreen.layout);
			gameScreen.timerSprite = (Sprite)GameScreen2.fetchResource(27, gameScreen.layout);
			gameScreen.tileCursor = new Actor((byte) 0, 0, 2);
			GameScreen2.initTile(gameScreen.tileCursor);
			GameScreen2.attachTile(gameScreen.listWidget, gameScreen.tileCursor);
			attachActor(gameScreen.tileCursor, GameScreen2.app.scene.screen);
			gameScreen.badgeWidget = (Widget)GameScreen2.fetchResource(9, gameScreen.layout);
			// Only when count is 0 or 1 and dirty2 is clear: a timer is set up and several widgets
			// move to x = 128 with their y kept. Resources 16 and 13 are the same indices fetched
			// above for tiles[1] and bagWidget.
			if ((gameState2.count == 0 || gameState2.count == 1) && !gameState2.dirty2) {
				gameScreen.timer = (Scroller)GameScreen2.fetchResource(62, gameScreen.layout);
				Scroller scroller3 = gameScreen.timer;
				scroller3.position = 0;
				scroller3.dirty = true;
				Element widget7 = (Widget)GameScreen2.fetchResource(16, gameScreen.layout);
				setCoords((short) 128, widget7.y, widget7);
				Element widget8 = (Widget)GameScreen2.fetchResource(17, gameScreen.layout);
				setCoords((short) 128, widget8.y, widget8);
				Element widget9 = (Widget)GameScreen2.fetchResource(24, gameScreen.layout);
				setCoords((short) 128, widget9.y, widget9);
				Element widget10 = (Widget)GameScreen2.fetchResource(12, gameScreen.layout);
				setCoords((short) 128, widget10.y, widget10);
				Element widget11 = (Widget)GameScreen2.fetchResource(13, gameScreen.layout);
				setCoords((short) 128, widget11.y, widget11);
				// These two keep their x and get a fixed y instead.
				setCoords(gameScreen.scoreRow.x, (short) -95, gameScreen.scoreRow);
				setCoords(gameScreen.badgeWidget.x, (short) 145, gameScreen.badgeWidget);
				setCoords((short) 128, gameScreen.linkWidget.y, gameScreen.linkWidget);
				setCoords((short) 128, gameScreen.endWidget.y, gameScreen.endWidget);
			}
			break;
		case 12:
			makeWheels(gameScreen);
			gameScreen.modeList = (Widget)GameScreen2.fetchResource(11, gameScreen.layout);
			gameScreen.offsetList = (Widget)GameScreen2.fetchResource(12, gameScreen.layout);
			break;
		case 14:
			GameScreen2.bindLayout(gameScreen);
			break;
		default:
			GameScreen2.bindLayout(gameScreen);
			// The right animation is loaded lazily and only in phase 3.
			if (3 == gameScreen.phase) {
				Participant p = gameScreen.context.entity;
				if (null == p.right) {
					p.right = loadAnimation(4, true, p.scope);
					readGroupItems(p.right, 2, 3, 0, p);
				}
			}
			break;
		}
	}

	/**
	 * Returns whether the key was consumed. Kinds without a case here fall through to
	 * handleMenuAction.
	 */
	public static boolean handleKeyCode(int key, GameScreen2 gameScreen) {
		switch (gameScreen.kind2) {
			case 7:
				{
					boolean handled = true;
					boolean result;
					// While an action is queued, every key reports as handled and nothing else
					// runs.
					if (gameScreen.queuedAction != -1) {
						// an action is already queued
						result = true;
					} else {
						boolean isLeftArrow = 50 == key;
						// Keys 50 and 51 are routed by mode2. Key 25 queues an action, and any
						// other key is reported unhandled.
						if (!isLeftArrow && 51 != key) {
							if (25 == key) {
								// A count of 13 or more queues action 3, and anything lower queues
								// action 4.
								if (gameScreen.game.count >= 13) {
									gameScreen.actionFired = false;
									gameScreen.queuedAction = 3;
								} else {
									gameScreen.actionFired = false;
									gameScreen.queuedAction = 4;
								}
								GameState current = gameScreen.game;
								// children[activeIndex] must be non-null when key 25 arrives.
								bindSprite(current.children[current.activeIndex], GameScreen2.app.scene.screen);
							} else {
								handled = false;
							}
						} else {
							// For a mode2 outside 0..5, the key still reports as handled with no
							// effect.
							switch (gameScreen.game.mode2) {
								case 0:
									GameState gs = gameScreen.game;
									// Key 50 reports unhandled even when count is 14 or 6 and work
									// was done. Other counts do nothing.
									handled = false;
									if (isLeftArrow) {
										if (14 == gs.count) {
											clipRegion(gameScreen);
											GameScreen2.resetPlayer(gameScreen);
											markRange(0, 0, gs);
											findIdleChild(gameScreen);
											applyState((Element) gameScreen);
											gs.active = true;
										} else if (6 == gs.count) {
											GameScreen2.setWidgetActive(false, (Element) gameScreen.partner.endWidget);
											if (!isDone(gameScreen.scroller)) {
												gameScreen.scroller.position = 0;
												gameScreen.scroller.dirty = true;
											}
											markRange(10, -666, gs);
										}
									} else {
										// Re-enters with key 25 to queue an action. This works
										// because queuedAction is still -1 at this point.
										handleKeyCode(25, gameScreen);
										handled = true;
									}
									break;
								case 1:
									GameState localState5 = gameScreen.game;
									// Only frame 10 with key 50 queues action 6. Everything else
									// is delegated to dispatchPhase.
									if (10 == localState5.frame && isLeftArrow) {
										gameScreen.actionFired = false;
										gameScreen.queuedAction = 6;
									} else {
										handled = dispatchPhase(isLeftArrow, gameScreen);
									}
									break;
								case 2:
									GameState localState6 = gameScreen.game;
									GameState localState3 = localState6.children[localState6.activeIndex];
									if (isLeftArrow) {
										if (3 == localState3.count2) {
											int i = 0;
											// Checks only the first 7 tiles, so the active child
											// needs at least 7 tiles.
											for (int j = 0; j < 7; j++) {
												if (localState3.tiles[j].flipped) {
													i++;
												}
											}
											if (i > 0) {
												applyFrame(25, gameScreen.other);
											} else {
												applyFrame(22, gameScreen.other);
												updateAction(gameScreen);
											}
											flushMarked(localState3);
										} else {
											// Read before flushMarked runs, and the same value is
											// then passed to both emit and applyCounter.
											int flagged = firstFlagged(localState3);
											GameScreen2.playEffect(21, localState3);
											GameScreen2.refreshSlot(21, gameScreen);
											flushMarked(localState3);
											refreshPage(13, gameScreen.context.entity);
											emit(13, flagged, localState3);
											applyCounter(13, flagged, gameScreen);
											updatePose(gameScreen.nextScreen);
										}
									} else {
										releaseTiles(localState3);
										GameScreen2.playEffect(21, localState3);
										GameScreen2.refreshSlot(21, gameScreen);
									}
									handled = true;
									break;
								case 3:
									GameState localState1 = gameScreen.game;
									GameState localState10 = localState1.root;
									GameState localState7 = localState1.children[localState1.activeIndex];
									if (isLeftArrow) {
										processChildren(gameScreen);
										if (hasPending(localState10)) {
											int i1 = GameScreen2.scoreOf(localState7);
											emit(14, i1, localState7);
											applyCounter(14, i1, gameScreen);
										} else if (gameScreen.idleTicks < 500) {
											GameScreen2.playEffect(20, localState7);
											GameScreen2.refreshSlot(20, gameScreen);
										}
										gameScreen.idleTicks = 0;
										gameScreen.pointerState = 0;
									} else {
										processChildren(gameScreen);
										// Key 51 processes children first and then queues an
										// action through key 25.
										handleKeyCode(25, gameScreen);
									}
									handled = true;
									break;
								case 4:
									if (isLeftArrow) {
										GameState localState4 = gameScreen.game;
										GameState localState11 = localState4.children[localState4.activeIndex];
										int k = gameScreen.rowSelect.selectedIndex;
										GameScreen2.dispatchFlag(false, gameScreen);
										// Row 0 or 1 emits its own index and ends the turn. Row 2
										// depends on canFinish, and row 3 on delay2 == 2. Other
										// rows do nothing.
										switch (k) {
											case 0:
											case 1:
												GameScreen2.playEffect(20, localState11);
												emit(7, k - 0, localState11);
												GameScreen2.endTurn(gameScreen);
												break;
											case 2:
												if (canFinish(localState4)) {
													updateSlots(localState11);
													updateStatus(gameScreen);
													GameScreen2.playEffect(20, localState11);
													GameScreen2.refreshSlot(20, gameScreen);
													applyFrame(23, gameScreen.other);
												} else {
													applyFrame(21, gameScreen.other);
												}
												break;
											case 3:
												if (localState4.delay2 == 2) {
													applyFrame(26, gameScreen.other);
												} else {
													applyFrame(24, gameScreen.other);
												}
												break;
											default:
												break;
										}
									} else {
										GameScreen2.dispatchFlag(true, gameScreen);
									}
									handled = true;
									break;
								case 5:
									GameState localState9 = gameScreen.game;
									GameState localState12 = localState9.children[localState9.activeIndex];
									// Runs for both keys in mode 5, before the key-specific step.
									processChildren(gameScreen);
									if (!isLeftArrow) {
										int m = GameScreen2.scoreOf(localState12);
										emit(14, m, localState12);
										applyCounter(14, m, gameScreen);
									} else {
										GameScreen2.playEffect(17, localState12);
										updateViewport(gameScreen);
										updateStatus(gameScreen);
									}
									// Effect 21 plays for both keys once the key-specific step is
									// done.
									GameScreen2.playEffect(21, localState12);
									GameScreen2.refreshSlot(21, gameScreen);
									handled = true;
									break;
								default:
									break;
							}
						}
						result = handled;
					}
					return result;
				}
			case 2:
			case 6:
			case 8:
			case 9:
				return GameScreen2.dispatchAction(key, gameScreen);
			case 1:
			case 4:
			case 10:
				return handleSpecial(key, gameScreen);
			case 11:
				{
					boolean handled = true;
					// Keys 36 to 40 map in order to slots 0 to 4. The other keys go to
					// dispatchAction.
					switch (key) {
						case 36:
							// The slot check is stored on the context whichever branch runs.
							boolean flag = isEmptySlot(0, gameScreen);
							gameScreen.context.pressed0 = flag;
							if (flag) {
								refreshPage(0, gameScreen.context.entity);
							} else {
								GameScreen2.clearEntity(gameScreen.context.entity.parent);
							}
							break;
						case 37:
							boolean flag2 = isEmptySlot(1, gameScreen);
							gameScreen.context.pressed1 = flag2;
							if (flag2) {
								refreshPage(1, gameScreen.context.entity);
							} else {
								GameScreen2.clearEntity(gameScreen.context.entity.parent);
							}
							break;
						case 38:
							boolean flag3 = isEmptySlot(2, gameScreen);
							gameScreen.context.pressed2 = flag3;
							if (flag3) {
								flushIfReady(250, gameScreen.context.entity);
							} else {
								GameScreen2.applySound(GameScreen2.sharedSoundInstance());
							}
							break;
						case 39:
							gameScreen.context.dragged = isEmptySlot(3, gameScreen);
							break;
						case 40:
							gameScreen.context.armed = isEmptySlot(4, gameScreen);
							break;
						default:
							handled = GameScreen2.dispatchAction(key, gameScreen);
					}
					return handled;
				}
			case 12:
				{
					boolean handled = true;
					switch (key) {
						// Keys 41 and 43 only record the chosen list entries on the context.
						// Nothing reaches the game until key 44.
						case 41:
							int w4 = ((Widget)GameScreen2.fetchResource(1, gameScreen.modeList)).selectedIndex;
							gameScreen.context.mode = w4;
							break;
						case 43:
							int w5 = ((Widget)GameScreen2.fetchResource(1, gameScreen.offsetList)).selectedIndex;
							gameScreen.context.offset = w5;
							break;
						case 44:
							// Copies the recorded mode and offset into the game, marks it active
							// and unlocked, and then re-enters with key 26. That key matches no
							// case here, so it goes to dispatchAction.
							GameState gs2 = gameScreen.context.game;
							gs2.active = true;
							gs2.mode = gameScreen.context.mode;
							gs2.offset = gameScreen.context.offset;
							gs2.locked = false;
							markRange(0, 1, gs2);
							handleKeyCode(26, gameScreen);
							break;
						default:
							handled = GameScreen2.dispatchAction(key, gameScreen);
					}
					return handled;
				}
			default:
				return GameScreen2.handleMenuAction(key, gameScreen);
		}
	}
}
