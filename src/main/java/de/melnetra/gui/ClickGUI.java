package de.melnetra.gui;

import de.melnetra.MelneTra;
import de.melnetra.backend.Backend;
import de.melnetra.backend.Models;
import de.melnetra.gui.animations.Animation;
import de.melnetra.gui.screens.AboutPage;
import de.melnetra.gui.screens.CosmeticsPage;
import de.melnetra.gui.screens.FriendsPage;
import de.melnetra.gui.screens.HudEditorScreen;
import de.melnetra.gui.screens.ModulesPage;
import de.melnetra.gui.screens.OnlinePage;
import de.melnetra.gui.screens.Page;
import de.melnetra.gui.screens.ProfilesPage;
import de.melnetra.gui.screens.SettingsPage;
import de.melnetra.util.ColorUtil;
import de.melnetra.util.SoundUtil;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

/** The main menu: a sidebar of pages with animated navigation. */
public class ClickGUI extends EyScreen {
    private static final int SIDEBAR = 118, NAV_HEIGHT = 20;

    /** Remembers the last opened page across closes. */
    private static int lastPage;

    // Pages are created once and kept for the lifetime of this screen.
    private final ModulesPage modulesPage = new ModulesPage();
    // The HUD editor is opened via a special nav entry but is not a Page.
    private record NavEntry(String icon, String label, Page page) {}
    /**
     * List order is the on-screen row order, and indices are used directly. Index 0 must stay
     * Modules for openModule and the constructor fallback.
     */
    private final List<NavEntry> nav = List.of(
            new NavEntry("▦", "Modules", modulesPage),
            new NavEntry("✚", "HUD Editor", null),
            new NavEntry("✦", "Cosmetics", new CosmeticsPage()),
            new NavEntry("◎", "Online", new OnlinePage()),
            new NavEntry("☺", "Friends", new FriendsPage()),
            new NavEntry("⚙", "Settings", new SettingsPage()),
            new NavEntry("☰", "Profiles", new ProfilesPage()),
            new NavEntry("ℹ", "About", new AboutPage()));
    private int current;
    private final Animation indicator = new Animation(0, 14);
    private final Animation pageFade = new Animation(1, 12);
    private final Animation[] navHover = new Animation[nav.size()];
    private int px, py, pw, ph;
    /** The menu key only closes the menu after it has been released once while the menu is open. */
    private boolean menuKeyReleased;

    public ClickGUI() {
        super("MelneTra");
        for (int i = 0; i < navHover.length; i++) navHover[i] = new Animation(0, 16);
        // lastPage is static and survives closes. selectNav never stores the HUD Editor index, so
        // the null check keeps current on a real page and currentPage() never returns null.
        current = nav.get(lastPage).page() != null ? lastPage : 0;
        indicator.snap(current);
    }

    @Override
    protected void init() {
        super.init();
        currentPage().onOpen();
    }

    /** The page currently shown. */
    public Page getCurrentPage() { return currentPage(); }

    private Page currentPage() { return nav.get(current).page(); }

    /** Unread DMs plus pending incoming friend requests. */
    private static int friendsBadgeCount() {
        Backend backend = MelneTra.get().backend();
        Models.Friends friends = backend.friends().get();
        // Friends that are not loaded count as zero incoming requests.
        return backend.chat().totalUnread() + (friends == null ? 0 : friends.incoming().size());
    }

    private void selectNav(int navIndex) {
        SoundUtil.click();
        if (nav.get(navIndex).page() == null) {
            minecraft.gui.setScreen(new HudEditorScreen(this));
            return;
        }
        // The null-page check runs first, so the HUD Editor entry opens its screen without ever
        // becoming current.
        if (navIndex == current) return;
        // The old page is closed before current changes, and the new page is opened only after, so
        // each page sees a matched onClose/onOpen pair.
        currentPage().onClose();
        current = navIndex;
        lastPage = navIndex;
        indicator.setTarget(navIndex);
        // Snapping to 0 before targeting 1 restarts the slide-in even if the previous change had
        // not finished.
        pageFade.snap(0);
        pageFade.setTarget(1);
        currentPage().onOpen();
    }

    /** Jumps to the nav entry at the given index, clamped to the valid range. */
    public void showPage(int navIndex) {
        // Out-of-range indices clamp to the first or last entry. Index 1 opens the HUD editor
        // instead of a page.
        selectNav(Math.max(0, Math.min(nav.size() - 1, navIndex)));
    }

    /** Jumps straight to the given page type and returns it. */
    public <P extends Page> P showPage(Class<P> type) {
        for (int i = 0; i < nav.size(); i++) {
            // isInstance(null) is false, so the HUD Editor entry never matches. A type with no
            // entry throws below.
            if (type.isInstance(nav.get(i).page())) {
                selectNav(i);
                return type.cast(nav.get(i).page());
            }
        }
        throw new IllegalArgumentException("No page " + type.getSimpleName());
    }

    /** Switches to the Modules page and opens the given module's detail view. */
    public void openModule(de.melnetra.modules.Module module) {
        // This relies on Modules being nav index 0. If Modules is already current, no
        // onClose/onOpen happens before the detail opens.
        selectNav(0);
        modulesPage.openDetail(module);
    }

    private void layout() {
        // The panel keeps a 12 px margin and is capped at 600x360. A width of 400 gives pw 376 and
        // px 12, and a width of 1000 gives pw 600 and px 200.
        pw = Math.min(vw - 24, 600);
        ph = Math.min(vh - 24, 360);
        px = (vw - pw) / 2;
        py = (vh - ph) / 2;
    }

    @Override
    protected void renderScaled(GuiGraphicsExtractor g, int mx, int my, float delta) {
        layout();
        float open = Animation.easeOutCubic(openAnimation.get());
        g.pose().pushMatrix();
        // Scale from the center for a subtle pop-in.
        float s = 0.94f + 0.06f * open;
        // This translates to the centre, scales, then translates back, so the panel grows about
        // its centre. It starts 10 px lower at scale 0.94 and reaches scale 1 with no offset when
        // open is 1.
        g.pose().translate(vw / 2f, vh / 2f + (1 - open) * 10);
        g.pose().scale(s, s);
        g.pose().translate(-vw / 2f, -vh / 2f);

        int accent = Theme.accent();
        RenderUtil.shadow(g, px, py, pw, ph, 10, 8, open);
        RenderUtil.roundedRect(g, px, py, pw, ph, 10, Theme.panel(0xFF121216));
        RenderUtil.roundedOutline(g, px, py, pw, ph, 10, ColorUtil.withAlpha(0xFF2A2A33, 255));
        // Sidebar.
        RenderUtil.roundedRect(g, px + 1, py + 1, SIDEBAR, ph - 2, 9, Theme.panel(0xFF0E0E12));
        RenderUtil.rect(g, px + SIDEBAR, py + 8, 1, ph - 16, 0xFF2A2A33);

        // Logo.
        RenderUtil.circle(g, px + 20, py + 21, 8, Theme.accent(90));
        RenderUtil.circle(g, px + 20, py + 21, 4, 0xFF0B0B0E);
        RenderUtil.circle(g, px + 20, py + 21, 2, 0xFFFFFFFF);
        RenderUtil.scaledText(g, "Ey", px + 33, py + 14, 1.3f, accent, false);
        RenderUtil.scaledText(g, "Client", px + 33 + RenderUtil.width("Ey") * 1.3f, py + 14, 1.3f, 0xFFEDEDF2, false);
        RenderUtil.text(g, "v" + MelneTra.VERSION, px + 33, py + 27, 0xFF6C6C78);

        // Sliding nav indicator behind the active row.
        int navY = py + 48;
        float ind = indicator.get();
        // Rows are 22 px apart (NAV_HEIGHT 20 plus a 2 px gap). The indicator value is a
        // fractional row index, so 2.5 sits at navY + 55, halfway between rows 2 and 3.
        int indY = Math.round(navY + ind * 22);
        RenderUtil.roundedRect(g, px + 8, indY, SIDEBAR - 16, NAV_HEIGHT, 5, Theme.accent(45));
        RenderUtil.roundedRect(g, px + 8, indY + 4, 2, 12, 1, accent);

        for (int i = 0; i < nav.size(); i++) {
            NavEntry entry = nav.get(i);
            int ny = navY + i * 22;
            boolean hovered = RenderUtil.hovered(mx, my, px + 8, ny, SIDEBAR - 16, NAV_HEIGHT);
            navHover[i].setTarget(hovered ? 1 : 0);
            float h = navHover[i].get();
            // Hover fill only while animating; the active row is covered by the indicator above.
            if (h > 0.01f && i != current) {
                RenderUtil.roundedRect(g, px + 8, ny, SIDEBAR - 16, NAV_HEIGHT, 5,
                        ColorUtil.withAlpha(0xFFFFFF, Math.round(12 * h)));
            }
            int color = (i == current ? 0xFFEDEDF2 : ColorUtil.lerp(0xFFA0A0AC, 0xFFEDEDF2, h));
            RenderUtil.text(g, entry.icon(), px + 18, ny + 6, i == current ? accent : color);
            RenderUtil.text(g, entry.label(), px + 32 + Math.round(h * 2), ny + 6, color);
            if (entry.page() instanceof FriendsPage) {
                // Badge with unread DMs + pending incoming requests.
                int pending = friendsBadgeCount();
                if (pending > 0) {
                    String label = pending > 99 ? "99+" : String.valueOf(pending);
                    // A minimum width of 11 equals the badge height, so a one-digit count still
                    // gets a round badge.
                    int bw = Math.max(11, RenderUtil.width(label) + 6);
                    int bx = px + SIDEBAR - 14 - bw;
                    RenderUtil.roundedRect(g, bx, ny + 5, bw, 11, 5, accent);
                    RenderUtil.text(g, label, bx + (bw - RenderUtil.width(label)) / 2 + 1, ny + 7, 0xFFFFFFFF);
                }
            }
        }

        // The meta lines sit in the gap under the nav, but never collide with it on short
        // windows: a line is only drawn once it would clear the last nav row.
        int navBottom = navY + nav.size() * 22 + 4;
        long enabled = MelneTra.get().modules().countEnabled();
        if (py + ph - 30 >= navBottom)
            RenderUtil.text(g, enabled + " active modules", px + 12, py + ph - 30, 0xFF6C6C78);
        // The active profile.
        if (py + ph - 18 >= navBottom)
            RenderUtil.text(g, RenderUtil.trim("☰ " + MelneTra.get().profiles().getActive(), SIDEBAR - 20),
                    px + 12, py + ph - 18, 0xFFA0A0AC);

        // Content with a slight fade/slide on page change.
        Page page = currentPage();
        float fade = pageFade.get();
        int contentX = px + SIDEBAR + 14;
        // Content starts 6 px low at fade 0 and settles at py + 12.
        int contentY = py + 12 + Math.round((1 - fade) * 6);
        page.setBounds(contentX, contentY, pw - SIDEBAR - 26, ph - 24);
        page.render(g, mx, my, delta);

        g.pose().popMatrix();
    }

    @Override
    protected boolean onClick(double mx, double my, int button) {
        // Layout is recomputed here because a click can arrive after a resize before the next
        // render. The row geometry below must match renderScaled.
        layout();
        int navY = py + 48;
        for (int i = 0; i < nav.size(); i++) {
            int ny = navY + i * 22;
            // Nav rows take the click before the page gets it.
            if (RenderUtil.hovered(mx, my, px + 8, ny, SIDEBAR - 16, NAV_HEIGHT)) {
                selectNav(i);
                return true;
            }
        }
        return currentPage().mouseClicked(mx, my, button);
    }

    @Override
    protected void onRelease(double mx, double my, int button) {
        currentPage().mouseReleased(mx, my, button);
    }

    @Override
    protected void onDrag(double mx, double my, int button) {
        currentPage().mouseDragged(mx, my, button);
    }

    @Override
    protected boolean onScroll(double mx, double my, double amount) {
        return currentPage().mouseScrolled(mx, my, amount);
    }

    @Override
    protected boolean onKey(KeyEvent event) {
        // The page gets the key first, so a handled key never reaches the close check.
        if (currentPage().keyPressed(event)) return true;
        // The menu key only closes the menu when the page is not capturing key input,
        // and only once the key has been released since the menu opened.
        if (!currentPage().isCapturingKeys()
                && event.key() == MelneTra.get().settings().menuKeybind.getKey()
                && menuKeyReleased) {
            onClose();
            return true;
        }
        return false;
    }

    @Override
    public boolean keyReleased(KeyEvent event) {
        if (event.key() == MelneTra.get().settings().menuKeybind.getKey()) menuKeyReleased = true;
        return super.keyReleased(event);
    }

    @Override
    protected boolean onChar(CharacterEvent event) {
        return currentPage().charTyped(event);
    }

    @Override
    public void removed() {
        // The page is closed before the screen is torn down, and the config save follows.
        currentPage().onClose();
        super.removed();
        MelneTra.get().config().saveActiveAsync();
    }
}
