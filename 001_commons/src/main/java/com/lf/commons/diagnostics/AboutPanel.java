/*
 * Draws an about page by painting title, build text, an icon, a splash picture and up to four info
 * lines onto a bundled backdrop image, then steps the image label's fade level down in a
 * background thread while refresh waits for it. The five content fields are set through setters or
 * restored by fromDataSource, and nothing is painted until refresh runs, so setters must come
 * before refresh to be shown. toDataSource and fromDataSource convert the same five fields to and
 * from a Configuration keyed title, build, icon, splash and info, with an ImageIconCodec
 * registered for the two images.
 */
package com.lf.commons.diagnostics;

import com.lf.commons.codec.Configuration;
import com.lf.commons.codec.impl.ImageIconCodec;
import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.Page;
import com.lf.commons.dialog.StatusDialog;
import com.lf.commons.dialog.WindowUtils;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.io.DataSourceUnit;
import com.lf.commons.io.ds.ConfigurationDataSource;
import com.lf.commons.ui.PasswordFieldWrapper;
import com.lf.commons.unit.UnitRegistry;
import com.lf.vfslib.net.VFSURI;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.net.URL;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Unit that shows company information and product specific artwork.
 */
public class AboutPanel extends JPanel implements Page {
	/**
	 * Default image URL.
	 */
	private static final URL ABOUT_IMAGE = AboutPanel.class.getResource("/com/lf/commons/resource/about.png");

	// private
	private String title;
	/**
	 * Painted under the title only, so a null title suppresses the build text as well.
	 */
	private String build;
	private ImageIcon icon;
	private ImageIcon splash;
	/**
	 * Split on newlines by refresh, and only the first four non-empty lines are painted.
	 */
	private String info;

	/**
	 * Returned by isRefreshable; set at the end of the constructor and changed only through
	 * setReady.
	 */
	private boolean ready;
	/**
	 * While true, refresh rebuilds the image from the backdrop on each call.
	 */
	private boolean rendered = true;

	// If fading should occur immediately on the next
	// refresh() call, then this flag is set.
	private boolean fading = true;


	/**
	 * Creates the panel.
	 */
	@I18nBundle({
		@I18nEntry(key = "TITLE", value = "About")
	})
	public AboutPanel() {
		initComponents();

		// In a GUI builder the components exist but no localization or link is set, and the page
		// stays not refreshable.
		if ( Beans.isDesignTime() )
			return;

		// Localization
		Localizer.bind(this, getClass());

		// A missing key or an invalid URI leaves the link without a target, and the exception is
		// dropped.
		try {
			String help = Localizer.getString("COMMONS_HELP_ID_STATUS_DIALOG_3RD_PARTY");
			hyperlink3rdParty_I18N.setLink(new VFSURI(help));
		}
		catch ( Exception exc ) {
			// Ignore.
		}

		ready = true;
	}

	@Override
	public String getTitle() {
		return Localizer.getString(AboutPanel.class, "TITLE");
	}

	@Override
	public Component getComponent() {
		return this;
	}

	// PAGE
	@Override
	public boolean isRefreshable() {
		return ready;
	}

	public void setReady( boolean value ) {
		this.ready = value;
	}

	@Override
	public void refresh() {
		try {
			// Reload default artwork
			if ( rendered ) {
				// The backdrop is read afresh on each call, so text from an earlier refresh never
				// piles up; an unreadable resource lands in the outer catch and leaves the label
				// as it was.
				BufferedImage image = ImageIO.read(ABOUT_IMAGE);
				Graphics2D g2d = image.createGraphics();

				// Draw title and build text directly onto image backdrop
				if ( title != null ) {
					// The title baseline ends up at (64, 36) and the build baseline at (65, 54),
					// both offset from this area's (1, 1) origin.
					Rectangle area = new Rectangle(1, 1, 463, 64);

					g2d.setPaintMode();
					g2d.setColor(new Color(145, 145, 145));
					g2d.setFont(new Font("Dialog", Font.BOLD, 22));
					g2d.addRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
					g2d.drawString(title, area.x + 63, area.y + 35);

					if ( build != null ) {
						g2d.setFont(new Font("Dialog", Font.BOLD, 10));
						g2d.drawString(build, area.x + 64, area.y + 53);
					}
				}

				// Draw icon onto image backdrop
				if ( icon != null ) {
					Rectangle area = new Rectangle(473, 9, 64, 64);

					g2d.setPaintMode();
					g2d.drawImage(icon.getImage(), area.x, area.y, this);
				}

				// Draw splash onto image backdrop
				if ( splash != null ) {
					Rectangle area = new Rectangle(0, 65, 530, 220);

					g2d.setPaintMode();
					g2d.drawImage(splash.getImage(), area.x, area.y, this);
				}

				// Draw info label
				if ( info != null ) {
					// Lines start at x 71 with baselines 13 pixels apart, so offsets 0 to 3 give y
					// 300, 313, 326 and 339.
					Rectangle area = new Rectangle(66, 285, 463, 64);

					g2d.setPaintMode();
					g2d.setColor(new Color(145, 145, 145).darker());
					g2d.setFont(new Font("Dialog", Font.BOLD, 10));
					g2d.addRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF));

					// StringTokenizer skips empty tokens, so "a\n\nb" paints two lines with no
					// blank line between them.
					StringTokenizer st = new StringTokenizer(info, "\n");
					int offset = 0;

					for ( int maxi = 4; st.hasMoreTokens() && (offset < maxi); offset++ ) {
						g2d.drawString(st.nextToken(), area.x + 5, area.y + 15 + offset * 13);
					}
				}

				// The level is set to 100 before the new icon goes in, the same level the fader
				// starts from.
				labelImage.setFadeLevel(100);
				labelImage.setIcon(new ImageIcon(image));
			}
			else {
				rendered = false;
			}

			// With fading off, the label jumps to level 0, where the fade loop would end; this
			// return also skips the close-button wrapping at the end of the method.
			if ( ! fading ) {
				labelImage.setFadeLevel(0);
				return;
			}

			Runnable fader = () -> {
				try {
					labelImage.setFadeLevel(100);
					labelImage.setVisible(true);
					labelImage.repaint();

					// The timing is a 150 ms pause, then 20 steps from 95 down to 0 at 50 ms each,
					// about 1.15 s in all.
					Thread.sleep(150);

					// Fade
					for ( int alpha = 95; alpha >= 0; alpha -= 5 ) {
						// An interrupt during a sleep ends the loop early and leaves the level
						// wherever it stopped.
						labelImage.setFadeLevel(alpha);
						labelImage.repaint();
						Thread.sleep(50);
					}
				}
				catch ( Exception exc ) {
					// Done
				}
			};

			// Background thread
			Thread faderThread = new Thread(fader, "[commons] About Tab Fader");
			faderThread.setPriority(Thread.MIN_PRIORITY);
			faderThread.start();

			// Wait for asynchronous fading to complete
			try {
				// The caller of refresh blocks until the fade has finished.
				faderThread.join();
			}
			catch ( Exception exc ) {
				// Interrupted, ignore!
			}
		}
		catch ( Exception exc ) {
			exc.printStackTrace();
		}

		// install pwl toggler in compound dialog
		Container[] c = WindowUtils.findAncestors(this, StatusDialog.class);

		// Only the first StatusDialog ancestor found has its close button wrapped, and without
		// such an ancestor nothing happens.
		if ( c.length >= 1 ) {
			new PasswordFieldWrapper(((StatusDialog) c[0]).getCloseButton());
		}
	}

	@Override
	public void release() {
		// The label is hidden at level 100, and only a fading refresh makes it visible again.
		labelImage.setFadeLevel(100);
		labelImage.repaint();
		labelImage.setVisible(false);
	}

	// COMMONS
	public void setTitle( String title ) {
		this.title = title;
	}

	public void setBuild( String build ) {
		this.build = build;
	}

	public void setIcon( ImageIcon icon ) {
		this.icon = icon;
	}

	public void setSplash( ImageIcon splash ) {
		this.splash = splash;
	}

	public void setInfo( String info ) {
		this.info = info;
	}

	// ENCODING
	@Override
	public DataSourceUnit toDataSource() {
		return createDataSource(title, build, icon, splash, info);
	}

	public static DataSourceUnit createDataSource( String title, String build, ImageIcon icon, ImageIcon splash, String info ) {
		try {
			// The id is the default text of the TITLE key, taken through getDefault rather than
			// the localized getString that getTitle uses.
			String id = Localizer.getDefault(AboutPanel.class, "TITLE");
			Configuration config = new Configuration();

			config.setComment(Localizer.getString(UnitRegistry.class, "CONFIG_COMMENT"));
			config.setCompression("UNCOMPRESSED");
			config.setEncoding("UTF-8");
			config.setSorted(true);
			// The codec is registered before the icon and splash are stored so that the ImageIcon
			// values can be encoded.
			config.addHandler(new ImageIconCodec());

			config.setObject("title", title);
			config.setObject("build", build);
			config.setObject("icon", icon);
			config.setObject("splash", splash);
			config.setObject("info", info);

			return new ConfigurationDataSource(id, null, new java.util.Date(), null, config, -1);
		}
		catch ( Exception exc ) {
			// Any failure is printed and reported as a null result instead of being thrown.
			exc.printStackTrace();
			return null;
		}
	}

	@Override
	public void fromDataSource( DataSourceUnit value ) {
		// A null source fails before the try, while a source that is not a ConfigurationDataSource
		// or holds unreadable entries surfaces as IllegalArgumentException.
		if ( value == null ) {
			throw new NullPointerException();
		}

		try {
			Configuration config = ((ConfigurationDataSource) value).getConfiguration();
			// The codec is added to the loaded configuration as well, so the icon and splash
			// entries can be read back as ImageIcon.
			config.addHandler(new ImageIconCodec());

			title = (String) config.getObject("title", String.class);
			build = (String) config.getObject("build", String.class);
			icon = (ImageIcon) config.getObject("icon", ImageIcon.class);
			splash = (ImageIcon) config.getObject("splash", ImageIcon.class);
			info = (String) config.getObject("info", String.class);

			// Repaints with the restored fields, which also runs the fade and waits for it when
			// fading is on.
			refresh();
		}
		catch ( Exception exc ) {
			exc.printStackTrace();
			throw new IllegalArgumentException("Data source is invalid");
		}
	}

	/**
	 * Read on each refresh, where false skips the background fade.
	 */
	public void setFading( boolean value ) {
		fading = value;
	}

	@Override
	public void setDialog( StatusDialog owner ) {
		// Unused
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		JScrollPane scrollPane = new JScrollPane();
		JPanel panel1 = new JPanel();
		labelImage = new com.lf.commons.ui.widgets.FadeLabel();
		hyperlink3rdParty_I18N = new com.lf.commons.ui.link.HyperlinkLabel();

		setName("this"); // NOI18N
		setLayout(new java.awt.BorderLayout());

		scrollPane.setName("scrollPane"); // NOI18N

		panel1.setName("panel1"); // NOI18N
		// The middle column is sized to its content between two fill columns, which centers both
		// widgets; row 0 holds the image and row 1 the link.
		panel1.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{TableLayout.FILL, TableLayout.PREFERRED, TableLayout.FILL}, {TableLayout.PREFERRED, TableLayout.PREFERRED}}));
		((info.clearthought.layout.TableLayout)panel1.getLayout()).setHGap(5);
		((info.clearthought.layout.TableLayout)panel1.getLayout()).setVGap(5);

		labelImage.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		labelImage.setName("labelImage"); // NOI18N
		panel1.add(labelImage, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

		hyperlink3rdParty_I18N.setText("Third Party Components"); // NOI18N
		hyperlink3rdParty_I18N.setUnderlined(true);
		hyperlink3rdParty_I18N.setName("hyperlink3rdParty_I18N"); // NOI18N
		panel1.add(hyperlink3rdParty_I18N, new TableLayoutConstraints(1, 1, 1, 1, TableLayout.LEFT, TableLayout.FULL));

		scrollPane.setViewportView(panel1);

		add(scrollPane, java.awt.BorderLayout.CENTER);
	}// </editor-fold>//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private com.lf.commons.ui.link.HyperlinkLabel hyperlink3rdParty_I18N;
	private com.lf.commons.ui.widgets.FadeLabel labelImage;
	// End of variables declaration//GEN-END:variables
}
