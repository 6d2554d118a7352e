/*
 * Maps a capitalization name to an InputType flag and ORs it into a built TextView's input type.
 * The name is matched case-insensitively against the four Type constants; empty or unknown names
 * leave the attribute unset, so apply changes nothing.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.TextView;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

public class PAutocapitalizationTypeAttribute implements IXMLSceneAttribute {

    /**
     * Null means no recognised value, which makes apply skip the view.
     */
    private Integer capitalizationType;

    @Override
    public void setupValue(String value) {
        if (TextUtils.isEmpty(value)) {
            capitalizationType = null;
        } else {
            // Cleared before the search so that an unknown name does not keep a value from an
            // earlier call.
            capitalizationType = null;
            for (Type type : Type.values()) {
                if (type.typeName.equalsIgnoreCase(value)) {
                    capitalizationType = type.getCapitalizationType();
                    break;
                }
            }
        }
    }

    @Override
    public void apply(BuildingResult buildingResult) {
        if (capitalizationType != null && buildingResult != null && buildingResult.view instanceof TextView) {
            TextView textView = (TextView) buildingResult.view;
            // OR keeps the existing class and flags and can only add bits, so "none" adds
            // TYPE_CLASS_TEXT but never clears a cap flag already set.
            textView.setInputType(textView.getInputType() | capitalizationType);
        }
    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {

    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {

    }

    /**
     * Each constant carries its lowercase XML name and overrides getCapitalizationType with its
     * InputType constant; for example "Words" matches words and yields TYPE_TEXT_FLAG_CAP_WORDS.
     */
    private static enum Type {

        None("none") {

            @Override
            protected int getCapitalizationType() {
                return InputType.TYPE_CLASS_TEXT;
            }
        },
        Words("words") {

            @Override
            protected int getCapitalizationType() {
                return InputType.TYPE_TEXT_FLAG_CAP_WORDS;
            }
        },
        Sentences("sentences") {

            @Override
            protected int getCapitalizationType() {
                return InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            }
        },
        All("all") {
            @Override
            protected int getCapitalizationType() {
                return InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
            }
        };
        private final String typeName;

        private Type(String typeName) {
            this.typeName = typeName;
        }

        protected abstract int getCapitalizationType();
    }
}
