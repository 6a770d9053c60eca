/*
 * Draws a scrollable list of moves from a CyclerSnapshot inside a scaled frame texture and turns
 * mouse and key input into network requests, without ever changing the list locally. Clicking a
 * row's keycap arms hotkey capture, and the next key or mouse button is sent as that move's
 * binding. Dragging a row sends one move-up or move-down request per row crossed. Clicking the
 * reset area at the bottom of the panel sends a reset. The panel rectangle, computed on resize,
 * feeds the helper functions that derive every row, keycap and reset-area rectangle, so drawing
 * and hit-testing always use the same geometry.
 */
package com.lanlaza.cursedkeys.client;

import com.lanlaza.cursedkeys.cooldown.TechniqueCooldownDisplayUtil;
import com.lanlaza.cursedkeys.cycler.CyclerAction;
import com.lanlaza.cursedkeys.cycler.CyclerMoveSnapshot;
import com.lanlaza.cursedkeys.cycler.CyclerSnapshot;
import com.lanlaza.cursedkeys.init.CursedKeysSounds;
import com.lanlaza.cursedkeys.network.CursedKeysNetwork;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;

public final class CyclerScreen extends Screen {
    private static final ResourceLocation PANEL_TEX =
            new ResourceLocation("jjck", "textures/gui/panel_frame.png");
    private static final ResourceLocation ICON_PHYSICAL =
            new ResourceLocation("jjck", "textures/gui/icon_physical.png");
    private static final ResourceLocation ICON_CURSED =
            new ResourceLocation("jjck", "textures/gui/icon_cursed.png");
    private static final ResourceLocation ICON_CUSTOM =
            new ResourceLocation("jjck", "textures/gui/icon_custom.png");
    private static final ResourceLocation ICON_PASSIVE = new ResourceLocation("jjck", "textures/gui/icon_passive.png");
    private static final ResourceLocation ICON_DOMAIN = new ResourceLocation("jjck", "textures/gui/icon_domain.png");
    private static final ResourceLocation ROW_BG_TEX =
            new ResourceLocation("jjck", "textures/gui/row_bg.png");
    private static final ResourceLocation ROW_BG_SEL_TEX =
            new ResourceLocation("jjck", "textures/gui/row_bg_sel.png");
    private static final ResourceLocation TITLE_TEX =
            new ResourceLocation("jjck", "textures/gui/title.png");
    private static final ResourceLocation BTN_TEX =
            new ResourceLocation("jjck", "textures/gui/btn.png");

    /**
     * Source size of the keycap texture, used both as its UV extent and as its full texture size
     * when scaling.
     */
    private static final int BTN_TEX_SZ   = 64;  // btn.png is 64x64

    private static final int TITLE_TEX_W  = 512;
    private static final int TITLE_TEX_H  = 128;
    private static final int ROW_TEX_W    = 256;
    private static final int ROW_TEX_H    = 40;

    /**
     * Native size of the panel texture; the panel keeps this 3:2 ratio when it is scaled.
     */
    private static final int FRAME_W  = 768;
    private static final int FRAME_H  = 512;

    private static final int ICON_SZ = 32;

    /**
     * Vertical distance between row tops, leaving a 4 px gap below each 32 px row.
     */
    private static final int ROW_PITCH   = 36;
    private static final int ROW_HEIGHT  = 32;
    private static final int MAX_VISIBLE_ROWS = 6;

    /**
     * Replaced wholesale by updateSnapshot; every layout and hit test reads moves from it.
     */
    private CyclerSnapshot snapshot;
    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;
    /**
     * Index into the snapshot's move list of the first visible row, kept within 0..getMaxScroll().
     */
    private int scrollOffset;
    /**
     * Id of the move whose keycap is waiting for input, or null when nothing is being captured.
     */
    private String capturingHotkeyMoveId;
    private String draggingMoveId;
    /**
     * Visible-row index the dragged move is assumed to occupy, or -1 when no drag is active.
     */
    private int dragLastVisibleIndex = -1;

    /**
     * Mouse buttons are packed into the negative hotkey range below this value, so they never
     * collide with keyboard codes (0 and up) or with the -1 that means unbound.
     */
    public static final int MOUSE_CODE_OFFSET = -100;

    public CyclerScreen(CyclerSnapshot snapshot) {
        super(Component.m_237115_("screen.jjck.cycler"));
        this.snapshot = snapshot;
    }

    /**
     * Drops the capture or drag state if its move is gone from the new list, so later input never
     * targets a missing id. Scroll is re-clamped because the list may have shrunk.
     */
    public void updateSnapshot(CyclerSnapshot snapshot) {
        this.snapshot = snapshot;
        this.scrollOffset = Mth.m_14045_(this.scrollOffset, 0, this.getMaxScroll());
        if (this.capturingHotkeyMoveId != null
                && snapshot.moves().stream().noneMatch(move -> move.id().equals(this.capturingHotkeyMoveId))) {
            this.capturingHotkeyMoveId = null;
        }
        if (this.draggingMoveId != null
                && snapshot.moves().stream().noneMatch(move -> move.id().equals(this.draggingMoveId))) {
            this.draggingMoveId = null;
            this.dragLastVisibleIndex = -1;
        }
    }

    @Override
    protected void m_7856_() {
        // Example: a 500x300 screen leaves 484x284; 484*512 is greater than 284*768, so the height
        // limits the panel: 284 high and 284*768/512 = 426 wide. The long casts keep the
        // cross-multiplied comparison from overflowing.
        super.m_7856_();
        // Fit within screen, leaving comfortable margins, preserve 768:512 aspect.
        int availableW = Math.max(1, this.f_96543_ - 16);
        int availableH = Math.max(1, this.f_96544_ - 16);
        int fittedW = Math.min(630, availableW);
        int fittedH = Math.min(420, availableH);
        if (fittedW * (long) FRAME_H > fittedH * (long) FRAME_W) {
            panelHeight = fittedH;
            panelWidth  = fittedH * FRAME_W / FRAME_H;
        } else {
            panelWidth  = fittedW;
            panelHeight = fittedW * FRAME_H / FRAME_W;
        }
        // Centres the panel; every other rectangle is derived from left, top and the panel size.
        left = (this.f_96543_ - panelWidth) / 2;
        top  = (this.f_96544_ - panelHeight) / 2;
        // The visible row count depends on panel height, so a resize can lower the maximum scroll.
        this.scrollOffset = Mth.m_14045_(this.scrollOffset, 0, this.getMaxScroll());
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // While capturing, every key is consumed. Codes 256, 259 and 261 send -1 (unbind) without
        // a sound; any other key is sent as the new binding.
        if (this.capturingHotkeyMoveId != null) {
            if (keyCode == 256 || keyCode == 259 || keyCode == 261) {
                CursedKeysNetwork.sendCyclerBindHotkey(this.capturingHotkeyMoveId, -1);
            } else {
                CursedKeysNetwork.sendCyclerBindHotkey(this.capturingHotkeyMoveId, keyCode);
                this.capturingHotkeyMoveId = null;
                this.playSound(CursedKeysSounds.CURSED_CLICK.get());
                return true;
            }
            this.capturingHotkeyMoveId = null;
            return true;
        }
        // Key 256 closes the screen only when no capture is armed, because the capture branch
        // consumes it first.
        if (keyCode == 256) {
            this.m_7379_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (this.getMaxScroll() <= 0) {
            return false;
        }
        // Each wheel event moves one row whatever its size; a positive delta lowers the offset and
        // scrolls toward the top of the list.
        this.scrollOffset = Mth.m_14045_(this.scrollOffset - (int) Math.signum(delta), 0, this.getMaxScroll());
        return true;
    }

    /**
     * Example: button 0 encodes to -100, and button 3 encodes to -103; decodeMouseButton(-103)
     * gives 3 back.
     */
    public static int encodeMouseButton(int button) {
        return MOUSE_CODE_OFFSET - button;
    }

    public static int decodeMouseButton(int encoded) {
        return MOUSE_CODE_OFFSET - encoded;
    }

    public static boolean isMouseCode(int keyCode) {
        // Accepts -110..-100, which covers buttons 0 through 10.
        return keyCode <= MOUSE_CODE_OFFSET && keyCode >= MOUSE_CODE_OFFSET - 10;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // An armed capture binds whichever mouse button is pressed, even outside the keycap.
        if (this.capturingHotkeyMoveId != null) {
            int encodedButton = encodeMouseButton(button);
            CursedKeysNetwork.sendCyclerBindHotkey(this.capturingHotkeyMoveId, encodedButton);
            this.capturingHotkeyMoveId = null;
            this.playSound(CursedKeysSounds.CURSED_CLICK.get());
            return true;
        }

        // The reset area is checked before the rows; it sends an empty id because the reset action
        // targets no single move.
        if (button == 0 && this.getMouthResetRect().contains(mouseX, mouseY)) {
            CursedKeysNetwork.sendCyclerAction(CyclerAction.RESET, "");
            this.playSound(CursedKeysSounds.CURSED_RESET.get());
            return true;
        }

        List<CyclerMoveSnapshot> visibleMoves = this.getVisibleMoves();
        for (int index = 0; index < visibleMoves.size(); index++) {
            CyclerMoveSnapshot move = visibleMoves.get(index);
            Rect rowRect = this.getRowRect(index);
            if (!rowRect.contains(mouseX, mouseY)) {
                continue;
            }
            // The keycap lies inside the row, so it is tested first. A left click elsewhere on the
            // row starts a drag. A click from any button inside a row is consumed.
            if (button == 0 && this.getHotkeyRect(index).contains(mouseX, mouseY)) {
                this.capturingHotkeyMoveId = move.id();
                this.playSound(CursedKeysSounds.CURSED_CLICK.get());
                return true;
            }
            if (button == 0) {
                this.draggingMoveId = move.id();
                this.dragLastVisibleIndex = index;
            }
            return true;
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && this.draggingMoveId != null) {
            int listTop = this.getListTop();
            // Floors the offset into a row index clamped to the visible rows. Each row crossed
            // sends one MOVE_UP or MOVE_DOWN for the dragged id.
            int hoveredIndex = Mth.m_14045_((int) ((mouseY - listTop) / ROW_PITCH), 0, this.getVisibleMoves().size() - 1);
            // Example: the drag starts on row 1 and the mouse reaches row 3, so two MOVE_DOWN
            // requests are sent and dragLastVisibleIndex ends at 3. Only this stored index changes
            // here; the list is redrawn from whatever snapshot arrives next.
            while (hoveredIndex != this.dragLastVisibleIndex) {
                int direction = hoveredIndex > this.dragLastVisibleIndex ? 1 : -1;
                CyclerAction action = direction > 0 ? CyclerAction.MOVE_DOWN : CyclerAction.MOVE_UP;
                CursedKeysNetwork.sendCyclerAction(action, this.draggingMoveId);
                this.dragLastVisibleIndex += direction;
                this.playSound(CursedKeysSounds.CURSED_DRAG.get());
            }
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Releasing the left button ends the drag; the requests have already been sent while
        // dragging.
        if (button == 0 && this.draggingMoveId != null) {
            this.draggingMoveId = null;
            this.dragLastVisibleIndex = -1;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.drawPanel(g);
        this.drawHeader(g);
        this.drawMoveRows(g, mouseX, mouseY);
        // The drag line is drawn before the inherited rendering, and the tooltip is drawn last so
        // it sits above everything.
        if (this.draggingMoveId != null) {
            this.drawDragIndicator(g, mouseY);
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
        this.renderTooltip(g, mouseX, mouseY);
    }

    private void drawDragIndicator(GuiGraphics g, int mouseY) {
        int listTop = this.getListTop();
        int x0 = this.interiorLeft();
        int x1 = this.interiorRight();
        // Adding half a pitch rounds to the nearest row boundary, and the upper bound is the row
        // count, so the line can sit under the last row. Example: 50 px below the list top gives
        // (50+18)/36 = 1, so the line is drawn at listTop+35.
        int hoveredIndex = Mth.m_14045_((mouseY - listTop + ROW_PITCH / 2) / ROW_PITCH, 0, this.getVisibleMoves().size());
        int lineY = listTop + hoveredIndex * ROW_PITCH - 1;
        g.m_280509_(x0, lineY - 1, x1, lineY + 1, 0xCCE060A0);
    }

    private void drawPanel(GuiGraphics g) {
        // Stretches the whole 768x512 texture into the fitted panel rectangle.
        g.m_280411_(PANEL_TEX, left, top, panelWidth, panelHeight,
                0, 0, FRAME_W, FRAME_H, FRAME_W, FRAME_H);
    }

    private void drawHeader(GuiGraphics g) {
        int cx = left + panelWidth / 2;
        // Draw title banner — scale to fit panel width with some margin
        int titleW = Math.min(panelWidth - 40, 280);
        int titleH = titleW * TITLE_TEX_H / TITLE_TEX_W;
        int titleX = cx - titleW / 2;
        int titleY = top + 4;
        g.m_280411_(TITLE_TEX, titleX, titleY, titleW, titleH,
                0, 0, TITLE_TEX_W, TITLE_TEX_H, TITLE_TEX_W, TITLE_TEX_H);
    }

    private void drawMoveRows(GuiGraphics g, int mouseX, int mouseY) {
        List<CyclerMoveSnapshot> visibleMoves = this.getVisibleMoves();
        for (int index = 0; index < visibleMoves.size(); index++) {
            CyclerMoveSnapshot move = visibleMoves.get(index);
            Rect rowRect = this.getRowRect(index);
            boolean hovered  = rowRect.contains(mouseX, mouseY);
            boolean dragging = this.draggingMoveId != null && this.draggingMoveId.equals(move.id());

            int x = rowRect.x, w = rowRect.width;
            int y0 = rowRect.y, y1 = rowRect.y + rowRect.height;
            int h = y1 - y0;

            // Background
            if (move.selected()) {
                // The overlays stack: selected rows get a tint, hovered rows get a tint only if
                // not selected, and a dragged row adds its own tint on top of either.
                g.m_280509_(x, y0, x + w, y1, 0x50401060);
            }
            if (hovered && !move.selected()) {
                g.m_280509_(x, y0, x + w, y1, 0x18805090);
            }
            if (dragging) {
                g.m_280509_(x, y0, x + w, y1, 0x20C03060);
            }

            // Jagged border (seeded per row so each looks different)
            if (move.selected()) {
                drawJaggedRowBorder(g, x, y0, w, h, 0xCCC040B0, index);
            } else if (dragging) {
                drawJaggedRowBorder(g, x, y0, w, h, 0xCCCC5080, index);
            } else {
                drawJaggedRowBorder(g, x, y0, w, h, 0x60888466, index);
            }

            // Category icon
            int iconSize = 24;
            int iconX = x + 6;
            int iconY = y0 + (h - iconSize) / 2;
            drawCategoryIcon(g, move, iconX, iconY, iconSize);

            // Hotkey button
            Rect keyRect = this.getHotkeyRect(index);

            // Text — shrink name to avoid overlap with keycap
            int nameX = iconX + iconSize + 6;
            // The name gets at least 40 px even if that runs under the keycap on a very narrow
            // panel.
            int nameMaxW = Math.max(40, keyRect.x - nameX - 6);
            String displayName = this.trimToWidth(move.displayName(), nameMaxW);
            // The name is drawn twice: first a dark copy offset by 1 px as a shadow, then the
            // coloured text.
            g.m_280056_(this.f_96547_, displayName, nameX + 1, y0 + 6, 0xCC050208, false);
            g.m_280056_(this.f_96547_, displayName, nameX, y0 + 5,
                    move.selected() ? 0xFFFFFFFF : 0xFFE0D8F0, false);

            int metaX = nameX;
            int metaY = y0 + ROW_HEIGHT - 13;
            // One dark string drawn 1 px offset shadows the whole meta line. The coloured pieces
            // after it are chained, because drawMeta returns the x where the next piece starts.
            g.m_280056_(this.f_96547_, "Cost "
                    + move.displayCost() + "  CD " + TechniqueCooldownDisplayUtil.formatTicksAsSeconds(move.remainingCooldownTicks()),
                    metaX + 1, metaY + 1, 0x88050208, false);
            metaX = this.drawMeta(g, "Cost ", 0xFFAA7799, metaX, metaY);
            metaX = this.drawMeta(g, String.valueOf(move.displayCost()), 0xFFDDA0CC, metaX, metaY);
            metaX = this.drawMeta(g, "  CD ", 0xFFAA7799, metaX, metaY);
            this.drawMeta(g, TechniqueCooldownDisplayUtil.formatTicksAsSeconds(move.remainingCooldownTicks()),
                    0xFFDDA0CC, metaX, metaY);

            // Keycap button
            boolean keyActive = (this.capturingHotkeyMoveId != null
                    && this.capturingHotkeyMoveId.equals(move.id()))
                    || move.hotkeyCode() >= 0 || isMouseCode(move.hotkeyCode());
            this.drawKeycap(g, keyRect, this.getHotkeyLabel(move), hovered, keyActive);

        }
    }

    private void drawCategoryIcon(GuiGraphics g, CyclerMoveSnapshot move, int bx, int by, int bs) {
        // Backdrop square
        g.m_280509_(bx - 1, by - 1, bx + bs + 1, by + bs + 1, 0xFF181218);
        g.m_280411_(this.iconTexture(move), bx, by, bs, bs, 0, 0, ICON_SZ, ICON_SZ, ICON_SZ, ICON_SZ);
        // Border
        drawBorder(g, bx - 1, by - 1, bs + 2, bs + 2, 0x50FFFFFF);
    }

    private ResourceLocation iconTexture(CyclerMoveSnapshot move) {
        // Checked in order, so the domain id wins over the physical, passive and custom flags, and
        // a move with none of them gets the cursed icon.
        if (isDomainMove(move)) return ICON_DOMAIN;
        if (move.physical()) return ICON_PHYSICAL;
        if (move.passive()) return ICON_PASSIVE;
        if (move.custom()) return ICON_CUSTOM;
        return ICON_CURSED;
    }

    private boolean isDomainMove(CyclerMoveSnapshot move) {
        return "native:20".equals(move.id());
    }

    private int categoryColor(CyclerMoveSnapshot move) {
        if (!move.enabled())  return 0xFF3A3555; // disabled: dark grey
        if (move.custom())    return 0xFF40A8C8; // custom: blue
        if (move.physical())  return 0xFFCC4455; // physical: red
        return move.passive() ? 0xFF40C898 : 0xFF9060D0; // passive: green, otherwise purple
    }

    /**
     * Returns x advanced by the text's pixel width, so calls can be chained along one baseline.
     */
    private int drawMeta(GuiGraphics g, String text, int color, int x, int y) {
        g.m_280056_(this.f_96547_, text, x, y, color, false);
        return x + this.f_96547_.m_92895_(text);
    }

    private void drawKeycap(GuiGraphics g, Rect r, String label, boolean hovered, boolean active) {
        // Base keycap texture (64x64 scaled to rect)
        g.m_280411_(BTN_TEX, r.x, r.y, r.width, r.height,
                0, 0, BTN_TEX_SZ, BTN_TEX_SZ, BTN_TEX_SZ, BTN_TEX_SZ);

        // State overlay
        if (active) {
            g.m_280509_(r.x, r.y, r.x + r.width, r.y + r.height, 0x40802050);
            drawBorder(g, r.x, r.y, r.width, r.height, 0xCCC6A848);
            drawBorder(g, r.x + 1, r.y + 1, r.width - 2, r.height - 2, 0x40FF4060);
        } else if (hovered) {
            g.m_280509_(r.x, r.y, r.x + r.width, r.y + r.height, 0x28604080);
            drawBorder(g, r.x, r.y, r.width, r.height, 0xAA583060);
        } else {
            drawBorder(g, r.x, r.y, r.width, r.height, 0x60402838);
        }

        int textColor = active ? 0xFFFFDDE2 : (hovered ? 0xFFFFFFFF : 0xFFD0C4E0);
        // Centres a 9 px text height; for example, a 26 px keycap places the text at r.y + 8 + 1.
        int ty = r.y + (r.height - 9) / 2 + 1;
        g.m_280137_(this.f_96547_, label, r.centerX() + 1, ty + 1, 0x88050208);
        g.m_280137_(this.f_96547_, label, r.centerX(), ty, textColor);
    }

    private void renderTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // The reset tooltip takes precedence over row tooltips.
        if (this.getMouthResetRect().contains(mouseX, mouseY)) {
            guiGraphics.m_280557_(this.f_96547_, Component.m_237113_("Click to Reset"), mouseX, mouseY);
            return;
        }

        List<CyclerMoveSnapshot> visibleMoves = this.getVisibleMoves();
        for (int index = 0; index < visibleMoves.size(); index++) {
            CyclerMoveSnapshot move = visibleMoves.get(index);
            // Hovering any keycap suppresses the row tooltip, so the keycap label is not covered.
            if (this.getHotkeyRect(index).contains(mouseX, mouseY)) {
                return;
            }
            if (this.getRowRect(index).contains(mouseX, mouseY)) {
                List<Component> lines = new ArrayList<>();
                lines.add(Component.m_237113_(move.displayName()));
                lines.add(Component.m_237113_("Cost " + move.displayCost()));
                lines.add(Component.m_237113_("Cooldown " + TechniqueCooldownDisplayUtil.formatTicksAsSeconds(move.remainingCooldownTicks())));
                // Only keyboard codes add a binding line; mouse bindings are negative and are
                // skipped here.
                if (move.hotkeyCode() >= 0) {
                    lines.add(Component.m_237110_("screen.jjck.cycler.hotkey_bound", formatHotkeyLabel(move.hotkeyCode())));
                }
                guiGraphics.m_280677_(this.f_96547_, lines, Optional.empty(), mouseX, mouseY);
                return;
            }
        }
    }

    private List<CyclerMoveSnapshot> getVisibleMoves() {
        if (this.snapshot.moves().isEmpty()) {
            return List.of();
        }
        int visibleRows = this.getVisibleRowCount();
        // The start is clamped so the window never runs past the end. Example: 10 moves, 6 rows
        // and scrollOffset 7 give start 4 and rows 4..9. The result is a subList view of the
        // snapshot's list.
        int start = Mth.m_14045_(this.scrollOffset, 0, Math.max(this.snapshot.moves().size() - visibleRows, 0));
        int end = Math.min(start + visibleRows, this.snapshot.moves().size());
        return this.snapshot.moves().subList(start, end);
    }

    private int getMaxScroll() {
        return Math.max(this.snapshot.moves().size() - this.getVisibleRowCount(), 0);
    }

    private int frameInsetX() {
        // At least 44 px or 15% of the panel width; for example, a 630 px panel gives 94.
        return Math.max(44, this.panelWidth * 15 / 100);
    }

    private int interiorLeft()   { return this.left + this.frameInsetX(); }
    private int interiorRight()  { return this.left + this.panelWidth - this.frameInsetX(); }

    private Rect getMouthResetRect() {
        // Covers 38%–62% of the panel width and 84%–98% of its height, in the same place wherever
        // the panel is scaled.
        int mx = this.left + (int)(this.panelWidth * 0.38);
        int my = this.top  + (int)(this.panelHeight * 0.84);
        int mw = (int)(this.panelWidth * 0.24);
        int mh = (int)(this.panelHeight * 0.14);
        return new Rect(mx, my, mw, mh);
    }

    private Rect getRowRect(int visibleIndex) {
        // Rows are numbered by visible position, not by index in the full list.
        int rowY = this.getListTop() + visibleIndex * ROW_PITCH;
        return new Rect(this.interiorLeft(), rowY, this.interiorRight() - this.interiorLeft(), ROW_HEIGHT);
    }

    private Rect getHotkeyRect(int visibleIndex) {
        Rect row = this.getRowRect(visibleIndex);
        // A 56x26 box at the row's right end, 4 px in from the edge and vertically centred in the
        // 32 px row.
        return new Rect(row.x + row.width - 60, row.y + 3, 56, 26);
    }

    private void playSound(SoundEvent sound) {
        // Skips silently if the client or its sound manager is not available.
        if (this.f_96541_ != null && this.f_96541_.m_91106_() != null) {
            this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(sound, 1.0f));
        }
    }

    // ─── Drawing helpers ────────────────────────────────────────────────────

    /**
     * Draws a row border that is deliberately NOT a perfect rectangle.
     * Top and bottom edges get small rectangular bites determined by a
     * hash of the column and the row index, giving each row its own
     * hand-drawn look. Left and right edges are clean.
     */
    private void drawJaggedRowBorder(GuiGraphics g, int x, int y, int w, int h, int color, int rowIdx) {
        // Left and right edges: clean straight lines
        g.m_280509_(x, y, x + 1, y + h, color);
        g.m_280509_(x + w - 1, y, x + w, y + h, color);

        // Top edge: 1-2px gaps at pseudo-random positions
        for (int px = x; px < x + w; px += 2) {
            // Masking with 0x7 gives 0..7, so the values 0 and 1 cause a bite. Steps of 2 px give
            // each bite a 2 px width, and len trims the last step when the width is odd.
            int hash = (px * 7919 ^ rowIdx * 1301) & 0x7;
            int off  = hash < 2 ? 1 : 0;        // gap 25% of the time, 1px inward
            int len  = Math.min(2, x + w - px);
            g.m_280509_(px, y + off, px + len, y + off + 1, color);
            // Where the top edge drops inward, a faint copy stays on the original line with a
            // third of the alpha; for example, alpha 0xCC becomes 0x44.
            if (off > 0) g.m_280509_(px, y, px + len, y + 1, (color >>> 24 & 0xFF) / 3 << 24 | color & 0xFFFFFF);
        }
        // Bottom edge: 1-2px gaps, offset by different seed
        for (int px = x; px < x + w; px += 2) {
            int hash = ((px * 6271) ^ (rowIdx * 2333)) & 0x7;
            int off  = hash < 2 ? -1 : 0;       // 1px inward (above bottom line)
            int len  = Math.min(2, x + w - px);
            // The bottom edge only shifts up by 1 px at bites and has no faint copy.
            g.m_280509_(px, y + h - 1 + off, px + len, y + h + off, color);
        }
    }

    /**
     * All four 1 px edges lie inside the given rectangle.
     */
    private void drawBorder(GuiGraphics g, int x, int y, int width, int height, int color) {
        g.m_280509_(x, y, x + width, y + 1, color);
        g.m_280509_(x, y + height - 1, x + width, y + height, color);
        g.m_280509_(x, y, x + 1, y + height, color);
        g.m_280509_(x + width - 1, y, x + width, y + height, color);
    }

    private String getHotkeyLabel(CyclerMoveSnapshot move) {
        // While capture is armed, the move shows "..." in place of its binding. Other negative
        // codes that are not mouse codes show the translated bind prompt, and keyboard names are
        // cut to 7 characters to fit the keycap.
        if (this.capturingHotkeyMoveId != null && this.capturingHotkeyMoveId.equals(move.id())) {
            return "...";
        }
        if (isMouseCode(move.hotkeyCode())) {
            return formatHotkeyLabel(move.hotkeyCode());
        }
        return move.hotkeyCode() < 0
                ? Component.m_237115_("screen.jjck.cycler.bind").getString()
                : shortenHotkeyLabel(formatHotkeyLabel(move.hotkeyCode()));
    }

    private static String formatHotkeyLabel(int keyCode) {
        if (isMouseCode(keyCode)) {
            int button = decodeMouseButton(keyCode);
            // Buttons 0–2 get short names and the rest are numbered from 1; for example, code -103
            // decodes to button 3 and shows "M4".
            return switch (button) {
                case 0 -> "LMB";
                case 1 -> "RMB";
                case 2 -> "MMB";
                default -> "M" + (button + 1);
            };
        }
        return keyCode < 0 ? "" : InputConstants.m_84827_(keyCode, -1).m_84875_().getString();
    }

    private static String shortenHotkeyLabel(String label) {
        if (label == null || label.isBlank()) return "";
        return label.length() > 7 ? label.substring(0, 7) : label;
    }

    /**
     * Example: a 420 px panel puts the list from top+109 to top+353, and (353-109)/36 gives 6
     * rows; a 284 px panel gives only (220-108)/36 = 3 rows.
     */
    private int getListTop()    { return this.top + Math.max(108, this.panelHeight * 26 / 100); }
    private int getListBottom() { return this.top + this.panelHeight - Math.max(64, this.panelHeight * 16 / 100); }

    private int getVisibleRowCount() {
        return Math.min(MAX_VISIBLE_ROWS, Math.max(1, (this.getListBottom() - this.getListTop()) / ROW_PITCH));
    }

    /**
     * Clips to the width minus the width of "..." and then appends "...", so the result fits the
     * limit; if nothing fits, the result is empty.
     */
    private String trimToWidth(String text, int pixelWidth) {
        if (text == null || text.isEmpty() || pixelWidth <= 0) return "";
        if (this.f_96547_.m_92895_(text) <= pixelWidth) return text;
        String clipped = this.f_96547_.m_92834_(text, Math.max(0, pixelWidth - this.f_96547_.m_92895_("...")));
        return clipped.isEmpty() ? "" : clipped + "...";
    }

    private record Rect(int x, int y, int width, int height) {
        private boolean contains(double mouseX, double mouseY) {
            // Both edges are inclusive, so a 56 px wide box matches 57 x positions.
            return mouseX >= this.x && mouseX <= this.x + this.width && mouseY >= this.y && mouseY <= this.y + this.height;
        }
        private int centerX() { return this.x + this.width / 2; }
    }
}
