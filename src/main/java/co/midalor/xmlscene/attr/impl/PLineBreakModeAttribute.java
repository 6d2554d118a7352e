/*
 * Maps a line-break name, case-insensitively, to an ellipsize position and a single-line flag,
 * then sets both on a TextView when applied. The enum pairs each name with its values. The two
 * wrap names and clip give no ellipsis and allow multiple lines. The three truncation names give
 * START, MIDDLE or END with a single line.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.widget.TextView;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * Implementation of lineBreakMode pegasus xml attribute
 * It sets correct ellipsizeType for {@link android.widget.TextView}, if the surrounding has correct type
 * <p/>
 * The possible values are:
 * <p/>
 * * word-wrap - wraps by word
 * * character-wrap - wraps by character
 * * clip - clips
 * * head-truncation - truncation first from the beginning
 * * middle-truncation - truncation first from the middle
 * * tail-truncation - truncation first from the end
 */
public class PLineBreakModeAttribute implements IXMLSceneAttribute {
	/**
	 * Null means no ellipsis, and it is also the result when setupValue finds no matching name.
	 */
	private TextUtils.TruncateAt	lineBreakType;
	private boolean								isSingleLineNeeded;

	@Override
	public void setupValue(String strValue) {
		if (!TextUtils.isEmpty(strValue)) {
			for (LineBreakType type : LineBreakType.values()) {
				// For example "Tail-Truncation" matches TailTruncation, giving TruncateAt.END and
				// single line true.
				if (type.typeName.equalsIgnoreCase(strValue)) {
					lineBreakType = type.getInputType();
					isSingleLineNeeded = type.isSingleLineNeeded();
					return;
				}
			}
		}
		lineBreakType = null;
	}

	@Override
	public void apply(BuildingResult container) {
		// Both setters run even when lineBreakType is null, so the view's ellipsize is cleared
		// rather than left alone.
		if (container != null && container.view instanceof TextView) {
			TextView view = (TextView) container.view;
			view.setEllipsize(lineBreakType);
			// The truncation modes pair their ellipsis with a single line, while the wrap and clip
			// modes pass false so the view may span lines.
			view.setSingleLine(isSingleLineNeeded);
		}
	}

	@Override
	public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {}

	@Override
	public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {}

	/**
	 * Each constant carries its attribute spelling in typeName and overrides both methods. Here
	 * getInputType returns the ellipsize position, not an input type.
	 */
	private enum LineBreakType {
		WordWrap("word-wrap") {
			@Override
			protected TruncateAt getInputType() {
				return null;
			}

			@Override
			protected boolean isSingleLineNeeded() {
				return false;
			}
		},
		CharWrap("character-wrap") {
			@Override
			protected TruncateAt getInputType() {
				return null;
			}

			@Override
			protected boolean isSingleLineNeeded() {
				return false;
			}
		},
		Clip("clip") {
			@Override
			protected TruncateAt getInputType() {
				return null;
			}

			@Override
			protected boolean isSingleLineNeeded() {
				return false;
			}
		},
		HeadTruncation("head-truncation") {
			@Override
			protected TruncateAt getInputType() {
				return TruncateAt.START;
			}

			@Override
			protected boolean isSingleLineNeeded() {
				return true;
			}
		},
		MiddleTruncation("middle-truncation") {
			@Override
			protected TruncateAt getInputType() {
				return TruncateAt.MIDDLE;
			}

			@Override
			protected boolean isSingleLineNeeded() {
				return true;
			}
		},
		TailTruncation("tail-truncation") {
			@Override
			protected TruncateAt getInputType() {
				return TruncateAt.END;
			}

			@Override
			protected boolean isSingleLineNeeded() {
				return true;
			}
		}, ;

		private final String	typeName;

		LineBreakType(String name) {
			this.typeName = name;
		}

		protected abstract TruncateAt getInputType();

		protected abstract boolean isSingleLineNeeded();
	}
}
