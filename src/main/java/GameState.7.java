public final class GameState extends Handler {

	public int[] values;
	public GameState[] children;
	public int count2;
	public int depth;
	public byte[] bytes;
	public int flags;
	public Actor[] tiles;
	public short[] cells;
	public int mode;
	public int delay2;
	public int limit;
	public short[][] grid;
	public int count3;
	public int offset;
	public byte kind;
	public GameState parent;
	public boolean updated;
	public short[][] board;
	public short[] position;
	public GameState next;
	public byte[] buffer;
	public int activeIndex;
	public int[][][] table;
	public GameState root;
	public boolean showHint;
	public short[][] layers;
	public int points;

	private static void showMarker(int frame, GameScreen2 gameScreen) {
		GameState root = gameScreen.state.root;
		Picture marker = gameScreen.marker;
		Image2 image;
		if (GameScreen2.isHumanTurn(gameScreen.game)) {
			image = gameScreen.largeMarkerImage;
		} else {
			image = gameScreen.smallMarkerImage;
		}
		marker.image = image;
		setFrame(marker.frame, marker);
		setFrame(frame, gameScreen.marker);
		short rootX = root.position[0];
		short rootY = root.position[1];
		GameScreen2 game = gameScreen.game;
		short[] inset = GameScreen2.makePair((short) 2, (short) 2);
		if (GameScreen2.isHumanTurn(game)) {
			inset[0] = 2;
			inset[1] = 2;
		}
		short[] screenPos = GameScreen2.makePair(GameScreen2.toScreen(rootX, rootY, game));
		short[] shifted = GameScreen2.makePair(GameScreen2.makePair((short) (screenPos[0] - inset[0]), (short) (screenPos[1] - inset[1])));
		short[] origin = GameScreen2.makePair(GameScreen2.getOffset(gameScreen.game));
		short hintX = absoluteX((Widget2) gameScreen.hintPanel);
		// Board position minus the inset, moved into the hint panel's frame. Example: screen x
		// 100, inset 2, hint x 10, origin 0 gives 108.
		short x = (short) (shifted[0] + hintX - origin[0]);
		short hintY = GameScreen2.absoluteY((Widget2) gameScreen.hintPanel);
		moveTo(GameScreen2.makePair(GameScreen2.makePair(x, (short) (shifted[1] + hintY - origin[1]))), gameScreen.marker);
		attach(gameScreen.boardPanel, gameScreen.marker);
	}

	public static void convertInput(short args1, short args2, short args3, short args4, ScrabbleApp state) {
		// While active or ended, only event 6 is handled; every other event is dropped before
		// anything is queued.
		if ((state.isActive || state.isEnded) && args1 != 6) {
			return;
		}
		switch (args1) {
			case 5 :
				state.isActive = true;
				getSharedPool();
				state.audioDelay = getSharedPool().delay;
				if (getSharedPool().enabled) {
					Entity entity = getSharedPool();
					GameScreen2.acquireLock();
					for (int i = 0; i < 1; i++) {
						stopSlot(entity.channels[i].slot);
					}
					GameScreen2.releaseLock();
				} else {
					getSharedPool();
					GameScreen2.setSuspended(true);
				}
				GameScreen2.makeTextArray(GameScreen2.sharedSoundInstance());
				synchronized (state.queue) {
					// Pausing empties the queue first, so afterwards it holds just this event 5.
					state.queueSize = 0;
				}
				break;
			case 6 :
				if (getSharedPool().enabled) {
					Entity entity = getSharedPool();
					GameScreen2.acquireLock();
					for (int i = 0; i < 1; i++) {
						Slot k = entity.channels[i].slot;
						GameScreen2.acquireLock();
						boolean e = k.pending;
						GameScreen2.releaseLock();
						if (e) {
							loadResource(entity.channels[i].slot);
						}
					}
					GameScreen2.releaseLock();
				}
				getSharedPool();
				GameScreen2.setSuspended(false);
				break;
			default :
				break;
		}
		boolean accepted = true;
		synchronized (state.queue) {
			switch (args1) {
				case 1 :
					// Each kind has its own cap: 5 for event 1, 6 for other kinds, 8 for events 5
					// and 6, so pause and resume still fit after ordinary input has filled the
					// queue.
					if (state.queueSize >= 5) {
						accepted = false;
					}
					break;
				case 5 :
				case 6 :
					if (state.queueSize >= 8) {
						accepted = false;
					}
					break;
				default :
					if (state.queueSize >= 6) {
						accepted = false;
					}
					break;
			}
			// Example: 1, 2, 3, 4 packs to 0x0001000200030004; the last three values are masked to
			// 16 bits each.
			if (accepted) {
				// the four values are packed into one 64-bit queue entry
				state.queue[state.queueSize++] = (long) args1 << 48 | (long) args2 << 32 & 0xffff00000000L | (long) args3 << 16 & 0xffff0000L
						| args4 & 0xffffL;
			}
		}
	}

	public static void scrollPanel(Panel panel) {
		if (panel.itemCount > 0) {
			Widget2 first = GameScreen2.firstItem(panel);
			Widget2 last = GameScreen2.lastItem(panel);
			Panel content = panel.content;
			boolean overflows;
			if (panel.vertical) {
				Widget2 tail = GameScreen2.lastItem(panel);
				short tailY = GameScreen2.absoluteY(tail);
				// Overflow compares the span from the first item's top to the last item's bottom,
				// in absolute coordinates, with the content size.
				overflows = (short) (tail.height + tailY - GameScreen2.absoluteY(GameScreen2.firstItem(panel))) > content.height;
			} else {
				Widget2 tail = GameScreen2.lastItem(panel);
				short tailX = absoluteX(tail);
				overflows = (short) (tail.width + tailX - absoluteX(GameScreen2.firstItem(panel))) > content.width;
			}
			short originX = content.originX;
			short originY = content.originY;
			if (panel.centered && !overflows) {
				if (panel.vertical) {
					// Centers the items in the content. Example: height 100, first.y 0, last
					// ending at 69 gives -(100 + 0 - 69) / 2 = -15.
					originY = (short) (-(content.height + first.y - (short) (last.y + last.height - 1)) / 2);
				} else {
					originX = (short) (-(content.width + first.x - (short) (last.x + last.width - 1)) / 2);
				}
			} else if (panel.vertical) {
				originY = first.y;
			} else {
				originX = first.x;
			}
			setPanelOffsets(originX, originY, content);
		}
		clampScroll(panel);
		// Scroll mode 2 uses the fixed layout; every other mode uses the normal one.
		if (panel.scrollMode != 2) {
			GameScreen2.layoutPanel(panel);
			return;
		}
		GameScreen2.layoutPanelFixed(panel);
	}

	public static void sendState(int state, GameScreen screen) {
		if (screen.ready) {
			return;
		}
		StreamReader stream = new StreamReader(findFrame(state, screen), (byte) 1, 400, 0);
		GameScreen2.writeTag(10, stream);
		// A non-zero state saves the dispatcher chunk instead of the screen fields and then marks
		// the dispatcher inactive.
		if (state != 0) {
			loadChunk(stream, screen.dispatcher);
			screen.dispatcher.active = false;
		} else {
			GameScreen2.writeByte((byte) (screen.dirty ? 1 : 0), stream);
			GameScreen2.writeByte((byte) (screen.enabled ? 1 : 0), stream);
			GameScreen2.writeByte((byte) (screen.started ? 1 : 0), stream);
			GameScreen2.writeByte((byte) (screen.active ? 1 : 0), stream);
			GameScreen2.writeByte((byte) (screen.hintShown ? 1 : 0), stream);
			GameScreen2.writeByte((byte) screen.score, stream);
			GameScreen2.writeByte((byte) (screen.locked2 ? 1 : 0), stream);
			GameScreen2.writeByte((byte) screen.phase, stream);
			for (int m = 0; m < 9; m++) {
				// Each score is written as two big-endian bytes, keeping only its low 16 bits.
				// Example: 300 becomes 0x01, 0x2C.
				stream.data[0] = (byte) (screen.scores[m] >> 8 & 0xff);
				stream.data[1] = (byte) (screen.scores[m] & 0xff);
				GameScreen2.writeBytes(stream.data, 2, stream);
			}
			for (int m = 0; m < 3; m++) {
				// Each of the three buffers always takes 16 slots; slots past the vertex count get
				// a zero byte.
				for (int cols = 0; cols <= 15; cols++) {
					if (cols < GameScreen2.lengthOf(screen.buffers[m].vertices)) {
						GameScreen2.writeInt(screen.buffers[m].vertices[cols], stream);
					} else {
						GameScreen2.writeByte((byte) 0, stream);
					}
				}
			}
		}
		saveState(stream);
	}

	public static void advanceAt(int delay, GameScreen2 gameScreen) {
		GameState current = gameScreen.state.children[gameScreen.state.activeIndex];
		boolean needUpdate = false;
		// Nothing is handled while any of the seven tiles still needs an update.
		for (int i = 0; i < 7; i++) {
			if (needsUpdate(current.tiles[i])) {
				needUpdate = true;
				break;
			}
		}
		if (needUpdate) {
			return;
		}
		// -1 means no event to push; events 11 and 12 are pushed only for a shown or hidden tile
		// respectively.
		int musicDelay = -1;
		boolean effectDelay = false;
		switch (delay) {
			case 17 :
				if (1 == current.count2) {
					resetSequence(gameScreen);
				}
				break;
			case 10 :
				emit(7, 0, current);
				break;
			case 16 :
				emit(7, 1, current);
				break;
			case 18 :
				GameScreen2.markSlot(22, current);
				GameScreen2.markPlayed(22, gameScreen);
				break;
			case 4 :
				GameScreen2.markSlot(3, current);
				GameScreen2.markPlayed(3, gameScreen);
				break;
			case 3 :
				GameScreen2.markSlot(2, current);
				GameScreen2.markPlayed(2, gameScreen);
				break;
			case 1 :
				int i = firstFlagged(current);
				if (!current.tiles[i].hidden) {
					musicDelay = 11;
				}
				emit(0, i, current);
				GameScreen2.applyAction(current.tiles[i], gameScreen);
				effectDelay = true;
				break;
			case 2 :
				int i2 = firstFlagged(current);
				if (current.tiles[i2].hidden) {
					musicDelay = 12;
				}
				emit(1, i2, current);
				GameScreen2.applyAction(current.tiles[i2], gameScreen);
				effectDelay = true;
				break;
			case 14 :
				setupBoard(!GameScreen2.isHumanTurn(gameScreen.game), gameScreen);
				break;
			default :
				break;
		}
		if (musicDelay != -1) {
			pushEvent(musicDelay, gameScreen.screen.activeState);
		}
		if (effectDelay) {
			updatePose(gameScreen.next);
		}
	}

	public static void setupBoard(boolean showHint, GameScreen2 gameScreen) {
		GameScreen2 game = gameScreen.game;
		game.screen.dispatcher.showHint = showHint;
		// Board size is 95 by 95, or 189 by 204 on the human turn.
		short[] defaultDimensions = GameScreen2.makePair((short) 95, (short) 95);
		if (GameScreen2.isHumanTurn(game)) {
			defaultDimensions[0] = 189;
			defaultDimensions[1] = 204;
		}
		setOffsets(defaultDimensions[0], defaultDimensions[1], (Widget2) game);
		if (showHint) {
			setPanelCoords((short) 0, (short) 0, gameScreen.boardPanel);
			setPanelOffsets((short) 128, (short) 145, gameScreen.boardPanel);
			setPanelOffsets((short) 189, (short) 204, gameScreen.hintPanel);
		} else {
			setCoords(gameScreen.boardX, gameScreen.boardY, (Widget2) gameScreen.boardPanel);
			setPanelOffsets((short) 95, (short) 95, gameScreen.boardPanel);
			setPanelOffsets((short) 95, (short) 95, gameScreen.hintPanel);
		}
		layoutBoard(gameScreen);
		GameState root = gameScreen.state.root;
		short[] p = GameScreen2.makePair(getDefaultHint(gameScreen.game));
		for (int i = 0; i < 7; i++) {
			Actor tile = root.tiles[i];
			setOffsets(p[0], p[1], tile);
			if (isVisible(tile)) {
				GameScreen2.applyTile(tile);
			}
		}
		if (showHint) {
			short[] hintPosition = GameScreen2.makePair(GameScreen2.getOffset(gameScreen.game));
			setPanelCoords(hintPosition[0], hintPosition[1], gameScreen.hintPanel);
		} else {
			setPanelOffsets((short) 0, (short) 0, gameScreen.hintPanel);
		}
		GameScreen2.updateState(gameScreen);
	}

	public static void clipRegion(Widget2 widget) {
		if (!widget.visible) {
			return;
		}
		Shape shape = GameScreen2.clip;
		short x = widget.x;
		short y = widget.y;
		short width = widget.width;
		short height = widget.height;
		Panel host;
		if ((host = widget.host) != null) {
			Widget2 outermost = widget;
			short offsetX = 0;
			short offsetY = 0;
			// Any hidden ancestor cancels clipping, and the widget counts only when its outermost
			// ancestor is the current root.
			while (host != null) {
				if (!host.visible) {
					return;
				}
				offsetX = (short) (offsetX + host.x - host.originX);
				offsetY = (short) (offsetY + host.y - host.originY);
				outermost = host;
				host = host.host;
			}
			if (GameScreen2.rootWidget.current != outermost) {
				return;
			}
			// intersect the widget's screen rectangle with its host's visible area
			short left = (short) (x + offsetX);
			short top = (short) (y + offsetY);
			short hostLeft = (short) (offsetX + widget.host.originX);
			short hostTop = (short) (offsetY + widget.host.originY);
			int hostRight = hostLeft + widget.host.width;
			int right = left + width;
			int hostBottom = hostTop + widget.host.height;
			int bottom = top + height;
			if (hostLeft > left) {
				left = hostLeft;
			}
			if (hostTop > top) {
				top = hostTop;
			}
			if (hostRight < right) {
				right = hostRight;
			}
			if (hostBottom < bottom) {
				bottom = hostBottom;
			}
			insertRect(left, top, (short) (right - left), (short) (bottom - top), shape);
			return;
		}
		if (widget == GameScreen2.rootWidget.current) {
			insertRect(x, y, width, height, shape);
		}
	}

	public static void loadFrame(Frame frame) {
		Frame owner = frame.next;
		GameScreen2.openFrame(owner);
		StreamReader reader = owner.reader;
		if (frame.phase == 1) {
			GameScreen2.bindSource(owner.entries[frame.state], reader);
		}
		frame.reader = reader;
		// Phase moves 1 to 2 when cached or to 3; phase 3 reads the skip count, item count and
		// extra count in that order; phase 4 reads the items and ends at 6.
		if (frame.phase == 1) {
			int nextPhase;
			if (isCached(frame)) {
				nextPhase = 2;
			} else {
				nextPhase = 3;
			}
			frame.phase = (byte) nextPhase;
		}
		int itemCount = 0;
		if (frame.phase == 3) {
			int skipCount = readCount(frame);
			for (int i = 0; i < skipCount; i++) {
				GameScreen2.skipEntry(frame);
			}
			int size = readCount(frame);
			itemCount = size;
			frame.size = size;
			frame.items = new Object[size];
			frame.extraCount = readCount(frame);
			frame.extras = new Object[frame.extraCount];
			frame.extraIndex = 0;
			frame.itemIndex = 0;
			frame.phase = 4;
		}
		if (frame.phase == 4) {
			while (frame.itemIndex < itemCount) {
				frame.items[frame.itemIndex] = readValue((byte) 0, true, true, frame);
				frame.itemIndex++;
			}
			frame.cursor = 0;
			frame.extras = null;
			frame.phase = 6;
		}
		// The reader is detached on every exit, so a frame never keeps its owner's stream.
		frame.reader = null;
		if (GameScreen2.lowMemory) {
			Runtime.getRuntime().gc();
		}
	}

	private static void loadResource(Slot slot) {
		MediaClip clip = slot.clip;
		if (getPlayerState(clip) == 200 && (clip.player != null || realize(clip))) {
			Entity entity = getSharedPool();
			boolean allowFree = true;
			boolean done = false;
			while (!done) {
				GameScreen2.acquireLock();
				attempt: {
					try {
						if (clip.player.getState() != 300) {
							// pick a free cache entry, or else the oldest one to evict
							ClipCache cache = entity.cache;
							String name = clip.name;
							// A free slot is taken at once only on the first try; after a
							// Throwable sets allowFree to false, the retry evicts a cached clip
							// instead.
							boolean useFree = allowFree;
							int bestScore = Integer.MAX_VALUE;
							int bestIndex = -1;
							MediaClip[] clips = cache.clips;
							// Every way out of the search releases this inner lock exactly once,
							// so the lock taken at the top of the loop is released only by the
							// call after the attempt block.
							GameScreen2.acquireLock();
							int index = 0;
							while (true) {
								int chosen;
								found: {
									if (index < 1) {
										if (clips[index] != null) {
											int stamp = cache.stamps[index];
											int penalty;
											// The single cache slot is chosen by lowest stamp plus
											// penalty; a clip with the same name reference gets no
											// penalty, so it is evicted ahead of any other clip as
											// long as stamps stay below 1879048192.
											if (clips[index].name == name) {
												penalty = 0;
											} else {
												penalty = 1879048192;
											}
											int score = stamp + penalty;
											if (score < bestScore) {
												bestScore = score;
												bestIndex = index;
											}
											index++;
											continue;
										}
										if (!useFree) {
											index++;
											continue;
										}
										GameScreen2.releaseLock();
										chosen = index;
									} else if (bestIndex != -1) {
										MediaClip victim = clips[bestIndex];
										// A victim still bound to a playing channel is released
										// from the cache and deallocated; any other victim is
										// unloaded.
										for (int i = 0; i < 1; i++) {
											if (getSharedPool().channels[i].slot.source.clip == victim) {
												GameScreen2.acquireLock();
												try {
													release(victim, getSharedPool().cache);
													victim.player.deallocate();
												} catch (Throwable ignored) {}
												GameScreen2.releaseLock();
												GameScreen2.releaseLock();
												chosen = bestIndex;
												break found;
											}
										}
										unload(victim);
										GameScreen2.releaseLock();
										chosen = bestIndex;
									} else {
										GameScreen2.releaseLock();
										chosen = bestIndex;
									}
								}
								// With no free or evictable slot, the clip is not prefetched and
								// the loop ends as done.
								if (chosen == -1) {
									break;
								}
								clip.player.prefetch();
								ClipCache target = entity.cache;
								GameScreen2.acquireLock();
								target.clips[chosen] = clip;
								// Stamps come from a rising counter, so a lower stamp means an
								// older entry.
								target.stamps[chosen] = target.counter++;
								GameScreen2.releaseLock();
								break attempt;
							}
						}
						done = true;
					} catch (Throwable failure) {
						allowFree = false;
					}
				}
				GameScreen2.releaseLock();
			}
		}
		GameScreen2.acquireLock();
		try {
			// 300 is the prefetched player state; playback starts only when the slot is not muted
			// and the pool's delay flag is clear.
			if (getPlayerState(clip) == 300 && !slot.muted) {
				getSharedPool();
				if (!getSharedPool().delay) {
					prepareSlot(slot);
					if (slot.pending) {
						slot.pending = false;
					}
					clip.player.start();
				}
			}
		} catch (Throwable ignored) {}
		GameScreen2.releaseLock();
	}

	public static void gotoMode(GameScreen2 gameScreen) {
		GameState state = gameScreen.state;
		int j = state.mode;
		// On the human turn the board is first reset to the non-hint layout.
		if (GameScreen2.isHumanTurn(gameScreen.owner.game)) {
			setupBoard(false, gameScreen.owner);
			gameScreen.owner.waiting = false;
		}
		int mode = 0;
		// Checks run in priority order: six or more of count3 wins over a stuck state, then the
		// limit test, then the mode value; no match leaves mode 0.
		if (state.count3 >= 6) {
			mode = 13;
		} else if (isStuck(gameScreen.state)) {
			mode = 12;
		} else if (2 == state.delay2 && 2 == state.children[state.activeIndex].limit) {
			mode = 14;
		} else if (3 != j && 4 != j) {
			if (1 != j && 2 != j) {
				if (((GameScreen) GameScreen2.rootWidget.current).options[2]) {
					mode = 12;
				}
			} else {
				mode = 16;
			}
		} else {
			mode = 15;
		}
		applyFrame(mode, gameScreen);
	}

	public static void drawTiled(Image2 image, short tileWidth, short tileHeight, short padX, short padY, short srcX, short srcY, short srcWidth, short srcHeight, short x, short y, short width, short height, Shape shape) {
		short translateX = shape.translateX;
		short translateY = shape.translateY;
		short left = (short) (x + translateX);
		short top = (short) (y + translateY);
		int clipRight = shape.clipX + shape.clipWidth;
		int right = left + width;
		int clipBottom = shape.clipY + shape.clipHeight;
		int bottom = top + height;
		if (shape.clipX > left) {
			left = shape.clipX;
		}
		if (shape.clipY > top) {
			top = shape.clipY;
		}
		if (clipRight < right) {
			right = clipRight;
		}
		if (clipBottom < bottom) {
			bottom = clipBottom;
		}
		short visibleWidth = (short) (right - left);
		short visibleHeight = (short) (bottom - top);
		if (visibleWidth > 0 && visibleHeight > 0) {
			int startX = left - translateX;
			int endX = startX + visibleWidth;
			int rowY = top - translateY;
			int endY = rowY + visibleHeight;
			int rowStep;
			for (; rowY < endY; rowY += rowStep) {
				// Offset of this row inside its tile; rows start at or after y once clipped, so it
				// is never negative. tileWidth and tileHeight must be above zero.
				int rowOffset = (rowY - y) % tileHeight;
				int rowEnd;
				if (tileHeight < (rowEnd = endY - rowY + rowOffset)) {
					rowEnd = tileHeight;
				}
				rowStep = rowEnd - rowOffset;
				int destInsetY;
				// Each tile is padY rows of padding, then up to srcHeight source rows. Example:
				// tileHeight 10, padY 2, srcHeight 6, row offset 3 draws source rows 1 to 5 at
				// rows 3 to 7.
				if ((destInsetY = padY - rowOffset) < 0) {
					destInsetY = 0;
				}
				int srcInsetY;
				if ((srcInsetY = rowOffset - padY) < 0) {
					srcInsetY = 0;
				}
				int srcEndY;
				if (srcHeight < (srcEndY = rowEnd - padY)) {
					srcEndY = srcHeight;
				}
				int drawHeight;
				if ((drawHeight = srcEndY - srcInsetY) < 0) {
					drawHeight = 0;
				}
				int colStep;
				for (int colX = startX; colX < endX; colX += colStep) {
					int colOffset = (colX - x) % tileWidth;
					int colEnd;
					if (tileWidth < (colEnd = endX - colX + colOffset)) {
						colEnd = tileWidth;
					}
					colStep = colEnd - colOffset;
					int destInsetX;
					if ((destInsetX = padX - colOffset) < 0) {
						destInsetX = 0;
					}
					int srcInsetX;
					if ((srcInsetX = colOffset - padX) < 0) {
						srcInsetX = 0;
					}
					int srcEndX;
					if (srcWidth < (srcEndX = colEnd - padX)) {
						srcEndX = srcWidth;
					}
					int drawWidth;
					if ((drawWidth = srcEndX - srcInsetX) < 0) {
						drawWidth = 0;
					}
					// The tiling flag stays set across all tile draws and is cleared only after
					// the last row.
					shape.tiling = true;
					GameScreen2.drawRegion(image, (short) (colX + destInsetX), (short) (rowY + destInsetY), (short) (srcX + srcInsetX), (short) (srcY + srcInsetY),
							(short) drawWidth, (short) drawHeight, shape);
				}
			}
			shape.tiling = false;
		}
	}

	private static Frame createNode(int op, int children, int f1, int f2, int f3, int f4, int f5, int f6, GameScreen screen) {
		Frame script = screen.script;
		Frame node = new Frame();
		node.next = script;
		node.state = (short) op;
		// Children must be at least the number of leading arguments that are not -1; filling stops
		// at the first -1, and later arguments are ignored.
		if (children > 0) {
			node.count = children;
			node.children = new Frame[node.count];
		}
		if (f1 != -1) {
			Frame child1 = readNode(f1, false, screen);
			node.children[0] = child1;
			if (f2 != -1) {
				Frame child2 = readNode(f2, false, screen);
				node.children[1] = child2;
				if (f3 != -1) {
					Frame child3 = readNode(f3, false, screen);
					node.children[2] = child3;
					if (f4 != -1) {
						Frame child4 = readNode(f4, false, screen);
						node.children[3] = child4;
						if (f5 != -1) {
							Frame child5 = readNode(f5, false, screen);
							node.children[4] = child5;
							if (f6 != -1) {
								Frame child6 = readNode(f6, false, screen);
								node.children[5] = child6;
							}
						}
					}
				}
			}
		}
		return node;
	}

	public static void decodeInstruction(int instruction, GameScreen screen) {
		if (screen.state != 0) {
			return;
		}
		if (screen.selectedIndex2 != -1 && !screen.running) {
			resumeFromMenu(0);
		}
		// 31 steps back to the previous entry of the layout history
		if (instruction == 31) {
			// Going back skips one 19 entry, takes the entry before the current one and steps back
			// two, so the increment below writes it over its own slot. Example: current index 5
			// holding B, index 4 holding A, gives instruction A at index 4.
			if (screen.layout[screen.selectedIndex2 - 1] == 19) {
				screen.selectedIndex2--;
			}
			instruction = screen.layout[screen.selectedIndex2 - 1];
			screen.selectedIndex2 -= 2;
		}
		int musicResId = -1;
		if (instruction >= 8 && instruction <= 14) {
			musicResId = 22;
		} else if (instruction >= 16 && instruction <= 22) {
			musicResId = 26;
		} else {
			switch (instruction) {
				case 0 :
					musicResId = 11;
					break;
				case 1 :
					musicResId = 12;
					break;
				case 2 :
					musicResId = 13;
					break;
				case 3 :
					musicResId = 14;
					break;
				case 4 :
					// Instructions 4 and 30 reset the history, so after the increment below they
					// are stored at index 0.
					screen.selectedIndex2 = -1;
					musicResId = 21;
					break;
				case 5 :
					musicResId = 19;
					break;
				case 6 :
					musicResId = 18;
					break;
				case 7 :
					musicResId = 20;
					break;
				case 23 :
					musicResId = 23;
					break;
				case 24 :
					musicResId = 24;
					break;
				case 25 :
					musicResId = 27;
					break;
				case 26 :
					musicResId = 25;
					break;
				case 27 :
					musicResId = 25;
					break;
				case 28 :
					musicResId = 25;
					break;
				case 29 :
					musicResId = 28;
					break;
				case 30 :
					screen.selectedIndex2 = -1;
					musicResId = 29;
					break;
				default :
					break;
			}
		}
		GameScreen2 next = null;
		if (instruction >= 0 && instruction <= 3) {
			next = new GameScreen2(screen, instruction, musicResId, 16);
		} else if (instruction >= 4 && instruction <= 29) {
			if (instruction >= 8 && instruction <= 14) {
				// Instructions 8 to 14 pass instruction minus 9, so 8 passes -1; 16 to 22 pass
				// instruction minus 16.
				next = new GameScreen2(screen, instruction, musicResId, instruction - 8 - 1, 10);
			} else if (instruction >= 16 && instruction <= 22) {
				next = new GameScreen2(screen, instruction, musicResId, instruction - 16, 2);
			} else {
				switch (instruction) {
					case 4 :
						next = new GameScreen2(screen, 8);
						break;
					case 5 :
					case 7 :
					case 24 :
					case 29 :
						next = new GameScreen2(screen, instruction, musicResId, 6);
						break;
					case 6 :
						next = new GameScreen2(screen, instruction, musicResId, 1);
						break;
					case 23 :
						// Reads the history top before this instruction is pushed, so it tests
						// whether the previous screen was 24.
						next = new GameScreen2(screen, instruction, musicResId, screen.layout[screen.selectedIndex2] == 24, 11);
						break;
					case 25 :
						next = new GameScreen2(screen, instruction, musicResId, 9);
						break;
					case 26 :
					case 27 :
					case 28 :
						next = new GameScreen2(screen, instruction, musicResId, 12);
						break;
					default :
						break;
				}
			}
		} else if (instruction == 30) {
			next = new GameScreen2(screen, instruction, musicResId, 7);
		}
		screen.selectedIndex2++;
		screen.layout[screen.selectedIndex2] = instruction;
		GameScreen2.attachStream((Panel) screen, (Widget2) next);
		applyDelayedMove((byte) 2, next, -2);
	}
}
