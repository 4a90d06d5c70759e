package com.teltebex.client.gui;

import com.teltebex.TelteBexConfig;
import com.teltebex.TelteBexMod;
import com.teltebex.client.AccessControl;
import com.teltebex.client.TelteBexSounds;
import com.teltebex.client.SkinCacheManager;
import com.teltebex.client.SkinUploader;
import com.teltebex.network.NetworkHandler;
import com.teltebex.network.packet.SetVoiceSkinPacket;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * The wardrobe GUI: dark translucent panel with a searchable skin history
 * sidebar, a drop zone with 3D preview, and a setup modal for normal/talking skins.
 */
public class WardrobeScreen extends Screen {
	/**
	 * Sounds are looked up once when the class is initialised, so their registrations must exist
	 * before the class first loads.
	 */
	private static final SoundEvent UPLOAD_START_SOUND = TelteBexSounds.UPLOAD_START.get();
	private static final SoundEvent UPLOAD_SUCCESS_SOUND = TelteBexSounds.UPLOAD_SUCCESS.get();
	private static final SoundEvent UPLOAD_FAIL_SOUND = TelteBexSounds.UPLOAD_FAIL.get();
	private static final float UPLOAD_SOUND_VOLUME = 1.0f;

	private static final int SIDE_MARGIN = 24;
	private static final int TOP_MARGIN = 10;
	private static final int PANEL_BG = 0xE60B0B10;   // matte black
	private static final int SIDEBAR_BG = 0x33000000; // lighter sidebar
	private SkinListWidget list;
	private EditBox searchBox;

	// Pending file ready to upload
	private byte[] pendingPng;
	private int pendingWidth, pendingHeight;
	private String pendingDisplayName;
	private String pendingFileName; // skin filename used to pair voice skin
	private ResourceLocation pendingPreviewTexture;
	private String armType = "classic";
	private byte[] pendingVoicePng;
	private int pendingVoiceWidth, pendingVoiceHeight;

	// Setup mode: shown after file chosen, before upload
	private boolean setupMode = false;
	private byte[] setupNormalPng;
	private byte[] setupTalkingPng;
	private int setupNormalW, setupNormalH;
	private int setupTalkingW, setupTalkingH;
	private String setupNormalDisplayName;

	// 3D preview: native-size models, animated yaw
	private PlayerModel<Player> classicPreviewModel;
	private PlayerModel<Player> slimPreviewModel;
	private final long previewStartMs = System.currentTimeMillis();

	// State
	private double uploadProgress = -1;
	private Component statusMessage = Component.empty();
	private int statusColor = 0xAAAAAA;
	private ToastManager.Toast activeUploadToast;

	// Buttons
	private Button uploadButton, classicButton, slimButton;

	// Panel dimensions
	private int panelX, panelY, panelW, panelH;
	private int sidebarX, sidebarY, sidebarW, sidebarH;
	private int listX, listY, listW, listH;
	private int dropX, dropY, dropW, dropH; // drop zone in content area
	private int modalX, modalY, modalW, modalH;
	private int modalSlotW, modalSlotH;
	private int modalNormalX, modalNormalY;
	private int modalTalkingX, modalTalkingY;
	private int modalConfirmX, modalConfirmY, modalConfirmW, modalConfirmH;

	public WardrobeScreen() {
		super(Component.literal("Wardrobe | TelteBex"));
	}

	@Override
	protected void init() {
		if (minecraft.player != null) {
			AccessControl.refreshIfStale(minecraft.player.getUUID());
		}
		panelX = SIDE_MARGIN;
		panelY = TOP_MARGIN;
		panelW = width - SIDE_MARGIN * 2;
		panelH = height - TOP_MARGIN * 2;

		// Header takes a band across the top; user panels below
		// get padding from the panel edges. Sidebar takes ~34% of the panel width.
		final int pad = 12;
		final int headerBandH = 40;
		final int searchH = 20;
		final int btnH = 22;
		final int btnRowH = btnH + pad;

		// The sidebar gets 34% of the panel, rounded down. A 480-wide screen gives a 432-wide
		// panel and a 146-wide sidebar.
		sidebarW = (int) (panelW * 0.34);
		sidebarX = panelX;
		sidebarY = panelY;
		sidebarH = panelH;

		// Search field sits just below the header band, with gap above and below.
		int searchY = sidebarY + headerBandH + pad;
		listY = searchY + searchH + pad;
		listX = sidebarX + pad;
		listW = sidebarW - pad * 2;
		// The list fills the space between the search field and the button row. A 270-high screen
		// gives listY 94 and listH 260 - 34 - 94 - 12 = 120.
		listH = (sidebarY + sidebarH) - btnRowH - listY - pad;

		// Search field — aligned with sidebar padding
		searchBox = new EditBox(font, sidebarX + pad, searchY, sidebarW - pad * 2, searchH, Component.literal("Search"));
		searchBox.setHint(Component.literal("Search..."));
		searchBox.setBordered(false);
		searchBox.setTextColor(0xFFFFFF);
		searchBox.setResponder(this::onSearchChanged);
		addRenderableWidget(searchBox);

		// Skin history list
		list = new SkinListWidget(listX, listY, listW, listH, this::onHistorySelected, this::onHistoryDelete);
		addRenderableWidget(list);

		// Drop zone fills the content area to the right of the sidebar
		int contentStart = sidebarX + sidebarW + 20;
		int contentW = panelX + panelW - contentStart;
		int contentY = panelY + headerBandH;
		int contentH = panelH - headerBandH - 20;
		// The drop zone is capped at 220x140 and otherwise keeps a 20-pixel margin on each side of
		// the content area.
		dropW = Math.min(220, contentW - 40);
		dropH = Math.min(140, contentH - 40);
		dropX = contentStart + (contentW - dropW) / 2;
		dropY = contentY + (contentH - dropH) / 2;

		// Setup modal: centered card with two skin slots
		modalW = Math.min(320, width - 80);
		modalH = Math.min(220, height - 80);
		modalX = (width - modalW) / 2;
		modalY = (height - modalH) / 2;
		modalSlotW = 100;
		modalSlotH = 80;
		int slotGap = 28;
		int slotsTotalW = modalSlotW * 2 + slotGap;
		// The two slots and their gap are centred together. A 320-wide modal and 228 pixels of
		// slots leave 46 pixels on each side.
		modalNormalX = modalX + (modalW - slotsTotalW) / 2;
		modalTalkingX = modalNormalX + modalSlotW + slotGap;
		modalNormalY = modalTalkingY = modalY + 70;
		modalConfirmW = 90;
		modalConfirmH = 20;
		modalConfirmX = modalX + (modalW - modalConfirmW) / 2;
		modalConfirmY = modalNormalY + modalSlotH + 24;

		// Flat button bar
		int btnY = sidebarY + sidebarH - btnH - pad / 2;
		// Each button gets a third of the bar. Classic and Slim give up 4 pixels each as the gap
		// before the next button.
		classicButton = new FlatButton(sidebarX + pad, btnY, (sidebarW - pad * 2) / 3 - 4, btnH,
				Component.literal("Classic"), b -> setArm("classic"));
		slimButton = new FlatButton(sidebarX + pad + (sidebarW - pad * 2) / 3, btnY, (sidebarW - pad * 2) / 3 - 4, btnH,
				Component.literal("Slim"), b -> setArm("slim"));
		uploadButton = new FlatButton(sidebarX + pad + (sidebarW - pad * 2) * 2 / 3, btnY, (sidebarW - pad * 2) / 3, btnH,
				Component.literal("Upload"), b -> doConfirm());
		uploadButton.active = false;

		addRenderableWidget(classicButton);
		addRenderableWidget(slimButton);
		addRenderableWidget(uploadButton);

		refreshList();

		// Restore session: load cached skin + arm if we were connected last session
		SkinCacheManager.Session session = SkinCacheManager.loadSession();
		if (session != null) {
			// Any stored arm value other than "slim" falls back to "classic".
			armType = "slim".equals(session.armType()) ? "slim" : "classic";
			var entries = SkinCacheManager.loadHistory();
			for (var e : entries) {
				// The session is restored only if its file is still in history. Otherwise nothing
				// is preselected.
				if (e.fileName().equals(session.fileName())) {
					restoreHistorySelection(e);
					break;
				}
			}
		} else if (minecraft.player != null) {
			// No local session — ask the backend what the player
			// was wearing last so the wardrobe restores it.
			restoreSessionFromBackend(minecraft.player.getUUID());
		}

		updateArmButtons();
	}

	/**
	 * Pulls the player's last-saved skin + arm from the backend so a fresh
	 * client wardrobe shows what they were wearing. UI mutations are
	 * marshalled back via Minecraft#execute.
	 */
	private void restoreSessionFromBackend(UUID playerUUID) {
		// A null session or a failed download leaves the wardrobe unchanged. Decoding errors are
		// ignored the same way.
		SkinUploader.fetchSession(playerUUID).thenAccept(meta -> {
			if (meta == null) return;
			SkinUploader.downloadSkin(meta.url()).thenAccept(pngBytes -> {
				minecraft.execute(() -> {
					if (pngBytes == null) return;
					try {
						var img = NativeImage.read(new ByteArrayInputStream(pngBytes));
						int w = img.getWidth(), h = img.getHeight();
						img.close();
						// Apply to UI without triggering an upload — we just
						// want the wardrobe to mirror the saved state.
						armType = "slim".equals(meta.arm()) ? "slim" : "classic";
						setPending(pngBytes, w, h, "restored");
						// The restored skin becomes a history entry named "restored". The session
						// is saved under that entry's file name.
						SkinCacheManager.Entry entry = SkinCacheManager.addToHistory("restored", pngBytes, w, h);
						pendingFileName = entry.fileName();
						SkinCacheManager.saveSession(pendingFileName, armType);
						refreshList();
						list.setSelected(entry);
						updateArmButtons();
						setStatus(Component.literal("Restored your last skin from the server"), 0xAAAAAA);
					} catch (IOException ignored) { }
				});
			});
		});
	}

	private void onSearchChanged(String query) {
		list.refilter(query);
	}

	/**
	 * The arm choice is saved only when a history file is loaded. Otherwise it lasts only while
	 * this screen is open.
	 */
	private void setArm(String arm) {
		this.armType = arm;
		updateArmButtons();
		if (pendingFileName != null) SkinCacheManager.saveSession(pendingFileName, armType);
	}

	/**
	 * The button for the current arm is disabled so it reads as the selected one.
	 */
	private void updateArmButtons() {
		classicButton.active = !armType.equals("classic");
		slimButton.active = !armType.equals("slim");
	}

	private void refreshList() {
		// The current search text is reapplied so a refresh does not reset the filter.
		list.setEntries(SkinCacheManager.loadHistory(), searchBox != null ? searchBox.getValue() : "");
	}

	private void onHistorySelected(SkinCacheManager.Entry entry) {
		try {
			byte[] bytes = Files.readAllBytes(SkinCacheManager.resolve(entry));
			setPending(bytes, entry.width(), entry.height(), entry.name());
			pendingFileName = entry.fileName();
			loadPairedVoiceSkin(entry);
			list.setSelected(entry);
			SkinCacheManager.saveSession(pendingFileName, armType);
			setStatus(Component.literal("Press Upload for others to see it"), 0xFFFF55);
		} catch (IOException e) {
			setStatus(Component.literal("Failed to load skin: " + e.getMessage()), 0xFF5555);
		}
	}

	private void loadPairedVoiceSkin(SkinCacheManager.Entry entry) {
		if (!entry.hasVoiceSkin()) {
			pendingVoicePng = null;
			pendingVoiceWidth = 0;
			pendingVoiceHeight = 0;
			return;
		}
		try {
			pendingVoicePng = Files.readAllBytes(SkinCacheManager.resolveVoice(entry));
			pendingVoiceWidth = entry.voiceWidth();
			pendingVoiceHeight = entry.voiceHeight();
		} catch (IOException e) {
			pendingVoicePng = null;
			pendingVoiceWidth = 0;
			pendingVoiceHeight = 0;
			setStatus(Component.literal("Talking skin for this entry couldn't be loaded"), 0xFF5555);
		}
	}

	private void restoreHistorySelection(SkinCacheManager.Entry entry) {
		try {
			byte[] bytes = Files.readAllBytes(SkinCacheManager.resolve(entry));
			setPending(bytes, entry.width(), entry.height(), entry.name());
			pendingFileName = entry.fileName();
			loadPairedVoiceSkin(entry);
			list.setSelected(entry);
		} catch (IOException e) {
			setStatus(Component.literal("Failed to load skin: " + e.getMessage()), 0xFF5555);
		}
	}

	/**
	 * Deleting the loaded entry drops its file name and talking skin. The normal skin stays
	 * pending and can still be uploaded.
	 */
	private void onHistoryDelete(SkinCacheManager.Entry entry) {
		SkinCacheManager.removeFromHistory(entry);
		// Clear voice-skin state if the deleted entry was the currently-loaded one
		if (entry.fileName().equals(pendingFileName)) {
			pendingFileName = null;
			pendingVoicePng = null;
			pendingVoiceWidth = 0;
			pendingVoiceHeight = 0;
		}
		refreshList();
		setStatus(Component.literal("Deleted " + entry.name()), 0xAAAAAA);
	}

	// File drop
	@Override
	public void onFilesDrop(List<Path> paths) {
		// Only the first dropped file is used.
		if (paths.isEmpty()) return;
		loadSkinFromPath(paths.get(0));
	}

	// File chooser

	private void openFileChooser() {
		openFileChooser(null);
	}

	/**
	 * @param forcedTarget "normal" / "talking" to skip cursor detection.
	 *                     Pass a target when the user clicked a specific slot in setup mode.
	 */
	private void openFileChooser(String forcedTarget) {
		setStatus(Component.literal("Opening file picker..."), 0xAAAAAA);

		long window = minecraft.getWindow().getWindow();
		// Auto-iconify is turned off before the native dialog opens. The game thread turns it on
		// again once the dialog returns, whether or not a file was picked.
		GLFW.glfwSetWindowAttrib(window, GLFW.GLFW_AUTO_ICONIFY, 0);

		// The native dialog blocks until closed, so it runs on its own thread. Every UI change it
		// causes is posted back through minecraft.execute.
		new Thread(() -> {
			String path = null;
			try (MemoryStack stack = MemoryStack.stackPush()) {
				var filters = stack.mallocPointer(3);
				filters.put(stack.UTF8("*.png"));
				filters.put(stack.UTF8("*.jpg"));
				filters.put(stack.UTF8("*.jpeg"));
				filters.flip();
				path = TinyFileDialogs.tinyfd_openFileDialog(
						"Select Skin", "", filters, "Image files (PNG, JPEG)", false);
			} catch (Throwable t) {
				// A failure here leaves path null, so the restore step below still runs and treats
				// it as a cancelled pick.
				minecraft.execute(() -> setStatus(
						Component.literal("Couldn't open file picker: " + t.getClass().getSimpleName()),
						0xFF5555));
			}

			final String result = path;
			minecraft.execute(() -> {
				GLFW.glfwSetWindowAttrib(window, GLFW.GLFW_AUTO_ICONIFY, 1);
				if (result == null) {
					setStatus(Component.literal(""), 0xAAAAAA);
					return;
				}
				loadSkinFromPath(Paths.get(result), forcedTarget);
			});
		}, "TelteBex-FileChooser").start();
	}

	private void loadSkinFromPath(Path path) {
		loadSkinFromPath(path, null);
	}

	/**
	 * Loads a skin file and either starts setup mode (first file picked)
	 * or assigns to the hovered/forced slot (setup already open).
	 */
	private void loadSkinFromPath(Path path, String forcedTarget) {
		// Files are accepted by extension alone. A mislabelled file fails later when it is
		// decoded.
		String fileName = path.toString().toLowerCase(Locale.ROOT);
		boolean isPng = fileName.endsWith(".png");
		boolean isJpeg = fileName.endsWith(".jpg") || fileName.endsWith(".jpeg");
		if (!isPng && !isJpeg) {
			setStatus(Component.literal("Only PNG or JPEG files are supported"), 0xFF5555);
			return;
		}

		try {
			byte[] raw = Files.readAllBytes(path);
			// JPEG input is re-encoded as PNG, so decoding, upload and history only ever see PNG
			// bytes. A null result means ImageIO could not decode the file.
			byte[] pngBytes = isJpeg ? convertJpegToPng(raw) : raw;
			if (pngBytes == null) {
				setStatus(Component.literal("Could not read image file"), 0xFF5555);
				return;
			}
			// The decoded image is used only to read its dimensions and is closed at once to
			// release its native memory.
			NativeImage img = NativeImage.read(new ByteArrayInputStream(pngBytes));
			int w = img.getWidth(), h = img.getHeight();
			img.close();

			// Skins must be skins.minDimension to skins.maxDimension pixels on each side (32 and 2048 by
			// default) and either square or twice as wide as tall. 64x64 and 64x32 pass; 32x64 fails
			// because 32 is neither 64 nor 128.
			int min = TelteBexConfig.MIN_SKIN_DIMENSION.get(), max = TelteBexConfig.MAX_SKIN_DIMENSION.get();
			if (w < min || w > max || h < min || h > max || (w != h && w != h * 2)) {
				setStatus(Component.literal("Invalid skin size: " + w + "x" + h), 0xFF5555);
				return;
			}

			// The extension is stripped without regard to case, so "my_skin.JPEG" is shown as
			// "my_skin".
			String displayName = path.getFileName().toString().replaceFirst("(?i)\\.(png|jpe?g)$", "");

			// The first file chosen outside setup always becomes the normal skin and clears any
			// talking skin from an earlier setup.
			if (!setupMode) {
				// Start setup with this as the normal skin
				setupNormalPng = pngBytes;
				setupNormalW = w;
				setupNormalH = h;
				setupNormalDisplayName = displayName;
				setupTalkingPng = null;
				setupMode = true;
				setStatus(Component.literal("Drop a talking skin too (optional), then press Confirm"), 0xFFFF55);
				return;
			}

			// Setup already open — assign to the forced slot or whichever one the cursor is on
			boolean hitTalking = forcedTarget != null
					? "talking".equals(forcedTarget)
					: isCursorOverModalZone(modalTalkingX, modalTalkingY);
			if (hitTalking) {
				setupTalkingPng = pngBytes;
				setupTalkingW = w;
				setupTalkingH = h;
				setStatus(Component.literal("Talking skin ready - press Confirm to save"), 0x55FF55);
			} else {
				setupNormalPng = pngBytes;
				setupNormalW = w;
				setupNormalH = h;
				setupNormalDisplayName = displayName;
				setStatus(Component.literal("Normal skin updated - press Confirm to save"), 0x55FF55);
			}
		} catch (Exception e) {
			setStatus(Component.literal("Could not read file: " + e.getMessage()), 0xFF5555);
		}
	}

	private byte[] convertJpegToPng(byte[] jpegBytes) {
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(jpegBytes));
			if (img == null) return null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	/** Converts the raw cursor position to GUI-scaled coordinates and tests it against a modal slot. */
	private boolean isCursorOverModalZone(int x, int y) {
		// Mouse positions arrive in window pixels and are scaled to GUI units. With a
		// 1920-pixel-wide window and a GUI-scaled width of 480, the factor is 0.25, so a cursor at
		// x=800 maps to 200.
		double scaleX = (double) minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getScreenWidth();
		double scaleY = (double) minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getScreenHeight();
		int mx = (int) (minecraft.mouseHandler.xpos() * scaleX);
		int my = (int) (minecraft.mouseHandler.ypos() * scaleY);
		return mx >= x && mx < x + modalSlotW && my >= y && my < y + modalSlotH;
	}

	private void handleSetupConfirm() {
		// Confirm does nothing until a normal skin is set. The modal draws the button greyed out
		// in that state.
		if (setupNormalPng == null) return; // normal is required

		// Move setup into pending state
		setPending(setupNormalPng, setupNormalW, setupNormalH, setupNormalDisplayName);
		pendingVoicePng = setupTalkingPng;
		pendingVoiceWidth = setupTalkingW;
		pendingVoiceHeight = setupTalkingH;

		// Save normal to history + select; voice is stored alongside the same entry
		var entry = SkinCacheManager.addToHistory(setupNormalDisplayName, setupNormalPng, setupNormalW, setupNormalH,
				setupTalkingPng, setupTalkingW, setupTalkingH);
		pendingFileName = entry.fileName();
		refreshList();
		list.setSelected(entry);

		// Setup is closed before uploading. If doConfirm is blocked by access control, the skin
		// stays pending and the history entry stays saved.
		setupMode = false;
		doConfirm();
	}

	// Click handling

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// Setup modal intercepts all clicks
		if (setupMode) {
			if (mouseX >= modalConfirmX && mouseX < modalConfirmX + modalConfirmW
					&& mouseY >= modalConfirmY && mouseY < modalConfirmY + modalConfirmH) {
				handleSetupConfirm();
				return true;
			}
			if (mouseX >= modalNormalX && mouseX < modalNormalX + modalSlotW
					&& mouseY >= modalNormalY && mouseY < modalNormalY + modalSlotH) {
				openFileChooser("normal");
				return true;
			}
			if (mouseX >= modalTalkingX && mouseX < modalTalkingX + modalSlotW
					&& mouseY >= modalTalkingY && mouseY < modalTalkingY + modalSlotH) {
				openFileChooser("talking");
				return true;
			}
			// Every other click is swallowed while the modal is open, so nothing behind it
			// receives them.
			return true;
		}

		// Drop zone click
		if (mouseX >= dropX && mouseX < dropX + dropW &&
		    mouseY >= dropY && mouseY < dropY + dropH) {
			openFileChooser();
			return true;
		}
		return super.mouseClicked(mouseX, mouseY, button);
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		// Cancelling leaves the setup buffers untouched. The next file chosen starts a fresh setup
		// and overwrites them.
		if (setupMode && keyCode == GLFW.GLFW_KEY_ESCAPE) {
			setupMode = false;
			setStatus(Component.literal("Setup cancelled"), 0xAAAAAA);
			return true;
		}
		return super.keyPressed(keyCode, scanCode, modifiers);
	}

	// Pending + confirm

	private void setPending(byte[] pngBytes, int w, int h, String displayName) {
		this.pendingPng = pngBytes;
		this.pendingWidth = w;
		this.pendingHeight = h;
		this.pendingDisplayName = displayName;
		try {
			NativeImage img = NativeImage.read(new ByteArrayInputStream(pngBytes));
			DynamicTexture tex = new DynamicTexture(img);
			// A single fixed location is used, so each call points the preview at the latest
			// pending skin.
			pendingPreviewTexture = new ResourceLocation(TelteBexMod.MOD_ID, "preview");
			minecraft.getTextureManager().register(pendingPreviewTexture, tex);
		} catch (IOException e) {
			// A preview that fails to decode only hides the 3D model. Upload stays enabled for the
			// same bytes.
			pendingPreviewTexture = null;
		}
		uploadButton.active = true;
	}

	private void doConfirm() {
		// Without a pending skin or an in-game player there is nothing to upload, and while one is
		// uploading no second starts; this returns without any sound or status.
		if (pendingPng == null || minecraft.player == null || uploadProgress >= 0) return;

		String blocked = AccessControl.gate();
		if (blocked != null) {
			minecraft.getSoundManager().play(SimpleSoundInstance.forUI(UPLOAD_FAIL_SOUND, UPLOAD_SOUND_VOLUME));
			setStatus(Component.literal(blocked), 0xFF5555);
			return;
		}

		minecraft.getSoundManager().play(SimpleSoundInstance.forUI(UPLOAD_START_SOUND, UPLOAD_SOUND_VOLUME));
		// While uploadProgress is 0 or more, render stops re-enabling the Upload button. This
		// keeps a second upload from starting mid-flight.
		uploadButton.active = false;
		uploadProgress = 0;
		setStatus(Component.literal("Uploading..."), 0xFFFF55);
		activeUploadToast = ToastManager.showUploading("Uploading skin");

		UUID uuid = minecraft.player.getUUID();
		String name = minecraft.player.getGameProfile().getName();
		// The completion records what was sent, even if another skin is picked meanwhile.
		byte[] png = pendingPng, voicePng = pendingVoicePng;
		String displayName = pendingDisplayName;
		int skinWidth = pendingWidth, skinHeight = pendingHeight, voiceWidth = pendingVoiceWidth, voiceHeight = pendingVoiceHeight;

		SkinUploader.upload(uuid, name, png, armType, false,
			progress -> minecraft.execute(() -> uploadProgress = progress)
		).thenAccept(result -> minecraft.execute(() -> {
			uploadProgress = -1;
			uploadButton.active = true;
			if (result.success()) {
				minecraft.getSoundManager().play(SimpleSoundInstance.forUI(UPLOAD_SUCCESS_SOUND, UPLOAD_SOUND_VOLUME));
				ToastManager.markSuccess(activeUploadToast, "Upload complete", "Everyone will see it shortly");
				// Prefer the display name of the selected skin; fall back to the Minecraft username
				String entryName = displayName != null ? displayName : name;
				var entry = SkinCacheManager.addToHistory(entryName, png, skinWidth, skinHeight,
						voicePng, voiceWidth, voiceHeight);
				pendingFileName = entry.fileName();
				SkinCacheManager.saveSession(pendingFileName, armType);
				refreshList();
				list.setSelected(entry);
				// If there's also a voice skin, upload that next
				if (voicePng != null) {
					setStatus(Component.literal("Uploading voice skin..."), 0xFFFF55);
					uploadVoiceSkin(voicePng);
				} else {
					setStatus(Component.literal("Uploaded! Everyone will see it shortly."), 0x55FF55);
					minecraft.setScreen(null);
				}
			} else {
				minecraft.getSoundManager().play(SimpleSoundInstance.forUI(UPLOAD_FAIL_SOUND, UPLOAD_SOUND_VOLUME));
				setStatus(Component.literal("Upload failed: " + result.error()), 0xFF5555);
				ToastManager.markFail(activeUploadToast, "Upload failed", result.error());
			}
			activeUploadToast = null;
		}));
	}

	/** Runs after the main upload succeeds, uploads the talking skin + tells the server its URL. */
	private void uploadVoiceSkin(byte[] voicePng) {
		UUID uuid = minecraft.player.getUUID();
		String name = minecraft.player.getGameProfile().getName();
		ToastManager.Toast voiceToast = ToastManager.showUploading("Uploading voice skin");

		SkinUploader.upload(uuid, name, voicePng, armType, true,
			progress -> { /* ignore voice-upload progress */ }
		).thenAccept(voiceResult -> minecraft.execute(() -> {
			if (voiceResult.success()) {
				// The server learns the talking-skin URL only after that upload succeeds.
				NetworkHandler.CHANNEL.sendToServer(
					new SetVoiceSkinPacket(voiceResult.url(), armType));
				setStatus(Component.literal("Saved! Voice skin will show while you're talking."), 0x55FF55);
				ToastManager.markSuccess(voiceToast, "Voice skin set", "Shows while you're talking");
			} else {
				setStatus(Component.literal("Voice skin upload failed: " + voiceResult.error()), 0xFF5555);
				ToastManager.markFail(voiceToast, "Voice skin upload failed", voiceResult.error());
			}
			minecraft.setScreen(null);
		}));
	}

	private void setStatus(Component msg, int color) {
		this.statusMessage = msg;
		this.statusColor = color;
	}

	// Render

	@Override
	public void render(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
		// Live-refresh button state while a skin is loaded, so the Upload button re-arms
		// as soon as the access flag flips.
		if (pendingPng != null && uploadProgress < 0) {
			uploadButton.active = AccessControl.isAllowed();
		}
		String accessBlocked = AccessControl.gate();

		// Full screen dark overlay
		gfx.fill(0, 0, width, height, 0xC0101014);

		// Panel (matte black, no shadow)
		fillRounded(gfx, panelX, panelY, panelW, panelH, PANEL_BG);

		// Sidebar background (translucent)
		fillRounded(gfx, sidebarX, sidebarY, sidebarW, sidebarH, SIDEBAR_BG);

		// Header band: title on the left, thin divider underneath.
		final int headerBandH = 40;
		final int headerPad = 18;
		int headerY = panelY + headerBandH / 2 - 4;
		gfx.drawString(font, Component.literal("Wardrobe | TelteBex"),
				panelX + headerPad, headerY, 0xFFFFFF, false);
		// Divider below the header to separate it from the content
		gfx.fill(panelX + headerPad - 2, panelY + headerBandH,
		         panelX + panelW - headerPad + 2, panelY + headerBandH + 1,
		         0x1AFFFFFF);
		// Small right-aligned credit, bottom-right corner
		Component creditText = Component.literal("By Tamsin Vale");
		gfx.drawString(font, creditText,
				panelX + panelW - font.width(creditText) - 10,
				panelY + panelH - font.lineHeight - 8, 0x808080, false);

		// Warning under the title if the player can't upload
		if (accessBlocked != null) {
			gfx.drawString(font, Component.literal("\u26a0 " + accessBlocked),
					panelX + headerPad, panelY + headerBandH + 8, 0xFF7755, false);
		}

		// Widgets are drawn over the panel backgrounds. The drop zone and modal come afterwards,
		// so the modal covers the widgets.
		super.render(gfx, mouseX, mouseY, partialTick);

		// Drop zone (hidden while setup modal is open)
		if (!setupMode) {
			fillRounded(gfx, dropX, dropY, dropW, dropH, 0x1AFFFFFF);
			if (pendingPreviewTexture != null) {
				// The scissor keeps the rotating model inside the drop zone.
				gfx.enableScissor(dropX, dropY, dropX + dropW, dropY + dropH);
				render3DPreview(gfx);
				gfx.disableScissor();
			} else {
				boolean hov = mouseX >= dropX && mouseX < dropX + dropW && mouseY >= dropY && mouseY < dropY + dropH;
				gfx.drawCenteredString(font, "Drop skin here or click to browse",
						dropX + dropW / 2, dropY + dropH / 2 - 4, hov ? 0xD0D0D0 : 0xB0B0B0);
			}

			// Upload progress inside sidebar, just above the button bar
			if (uploadProgress >= 0) {
				int pbX = sidebarX;
				int pbY = sidebarY + sidebarH - 34;
				int pbW = sidebarW;
				gfx.fill(pbX, pbY, pbX + pbW, pbY + 4, 0x22FFFFFF);
				gfx.fill(pbX, pbY, pbX + (int)(pbW * uploadProgress), pbY + 4, 0xFF3388FF);
			}

			// Status text just above the button bar, inside the sidebar
			if (!statusMessage.getString().isEmpty()) {
				gfx.drawString(font, statusMessage, sidebarX, sidebarY + sidebarH - 46, statusColor, false);
			}
		}

		// Setup modal (overlays the whole screen when open)
		if (setupMode) {
			renderSetupModal(gfx, mouseX, mouseY);
		}
	}

	private void renderSetupModal(GuiGraphics gfx, int mouseX, int mouseY) {
		// Dim the whole GUI
		gfx.fill(0, 0, width, height, 0xE6000000);

		// Modal card
		fillRounded(gfx, modalX, modalY, modalW, modalH, 0xF0141418);

		// Title
		gfx.drawCenteredString(font, "Setup", modalX + modalW / 2, modalY + 22, 0xFFFFFF);
		// Thin divider
		gfx.fill(modalX + 24, modalY + 40, modalX + modalW - 24, modalY + 41, 0x33FFFFFF);

		// Skin slots
		renderSetupSlot(gfx, modalNormalX, modalNormalY, "Normal", setupNormalPng != null);
		renderSetupSlot(gfx, modalTalkingX, modalTalkingY, "Talking", setupTalkingPng != null);

		// Confirm button
		boolean hov = mouseX >= modalConfirmX && mouseX < modalConfirmX + modalConfirmW
				&& mouseY >= modalConfirmY && mouseY < modalConfirmY + modalConfirmH;
		boolean enabled = setupNormalPng != null;
		int bg = !enabled ? 0x22FFFFFF : (hov ? 0x33FFFFFF : 0x22FFFFFF);
		fillRounded(gfx, modalConfirmX, modalConfirmY, modalConfirmW, modalConfirmH, bg);
		gfx.drawCenteredString(font, "Confirm", modalConfirmX + modalConfirmW / 2, modalConfirmY + 6,
				enabled ? 0xFFFFFF : 0x808080);
	}

	private void renderSetupSlot(GuiGraphics gfx, int x, int y, String label, boolean hasSkin) {
		fillRounded(gfx, x, y, modalSlotW, modalSlotH, 0x1AFFFFFF);
		if (hasSkin) {
			gfx.drawCenteredString(font, "\u2713", x + modalSlotW / 2, y + modalSlotH / 2 - 18, 0x55FF55);
		} else {
			gfx.drawCenteredString(font, "Drop or click", x + modalSlotW / 2, y + modalSlotH / 2 - 4, 0x909090);
		}
		gfx.drawCenteredString(font, label, x + modalSlotW / 2, y + modalSlotH + 6, 0xD0D0D0);
	}

	/**
	 * Each arm variant is baked on first use and reused for the rest of the screen's life.
	 */
	private PlayerModel<Player> previewModel(boolean slim) {
		if (slim) {
			if (slimPreviewModel == null) {
				slimPreviewModel = new PlayerModel<>(minecraft.getEntityModels().bakeLayer(ModelLayers.PLAYER_SLIM), true);
			}
			return slimPreviewModel;
		}
		if (classicPreviewModel == null) {
			classicPreviewModel = new PlayerModel<>(minecraft.getEntityModels().bakeLayer(ModelLayers.PLAYER), false);
		}
		return classicPreviewModel;
	}

	private void render3DPreview(GuiGraphics gfx) {
		PlayerModel<Player> model = previewModel("slim".equals(armType));
		model.young = false; model.crouching = false; model.setAllVisible(true);
		// The model turns one degree every 25 ms, a full turn every 9 seconds.
		float yawDeg = (System.currentTimeMillis() - previewStartMs) / 25f % 360f;

		// Native-size scale: auto-fit model (1.9 blocks tall) into drop zone with a little breathing room
		float modelHeightBlocks = 1.9f;
		float zoneSize = Math.min(dropW, dropH);
		// The model is fitted to 70% of the drop zone's shorter side. A 220x140 zone gives 140 *
		// 0.7 / 1.9, about 51.6 units per block.
		float scale = (zoneSize * 0.7f) / modelHeightBlocks;

		int cx = dropX + dropW / 2;
		int cy = dropY + dropH / 2;

		PoseStack pose = gfx.pose();
		pose.pushPose();
		pose.translate(cx, cy, 100.0f);
		pose.scale(scale, scale, scale);
		pose.mulPose(Axis.YP.rotationDegrees(yawDeg));

		MultiBufferSource.BufferSource bufferSource = minecraft.renderBuffers().bufferSource();
		int light = LightTexture.pack(15, 15);
		VertexConsumer vc = bufferSource.getBuffer(RenderType.entityTranslucent(pendingPreviewTexture));
		model.renderToBuffer(pose, vc, light, OverlayTexture.NO_OVERLAY, 1f, 1f, 1f, 1f);
		// The batch is flushed here so the model is drawn while the scissor is still active.
		bufferSource.endBatch();
		pose.popPose();
	}

	// Helpers

	private static void fillRounded(GuiGraphics gfx, int x, int y, int w, int h, int color) {
		// Two overlapping rectangles leave each 1-pixel corner unfilled, which gives the rounded
		// look.
		gfx.fill(x + 1, y, x + w - 1, y + h, color);
		gfx.fill(x, y + 1, x + w, y + h - 1, color);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}
}
