// Stand-in for the host platform: only what this project calls.
package ln.base_data.other;

import java.util.Arrays;
import java.util.stream.Collectors;

import ln.base_data.SimpleData;

/** An icon, named; the stand-in has no art, so a symbol is its name only (a cascading one joins its parts' names). */
public final class Symbol extends SimpleData<String> {

    public static final Symbol NIL = new Symbol(null);
    public static final SimpleData.Type<Symbol, String> TYPE = new SimpleData.Type<>(80, NIL, "Symbol", Symbol::new, s -> s, s -> s);

    public static final Symbol LOGO_CALNOLIO_16 = new Symbol("LOGO_CALNOLIO_16");
    public static final Symbol FOLDER_16 = new Symbol("FOLDER_16");
    public static final Symbol INSTANCE_DOCUMENT_COLLECTION_16 = new Symbol("INSTANCE_DOCUMENT_COLLECTION_16");
    public static final Symbol TAXONOMY_16 = new Symbol("TAXONOMY_16");
    public static final Symbol INSTANCE_DOCUMENT_16 = new Symbol("INSTANCE_DOCUMENT_16");
    public static final Symbol INSTANCE_DOCUMENT_REFERENCED_16 = new Symbol("INSTANCE_DOCUMENT_REFERENCED_16");
    public static final Symbol SUSAPARSER_16 = new Symbol("SUSAPARSER_16");
    public static final Symbol ASSIGNMENTTABLE_16 = new Symbol("ASSIGNMENTTABLE_16");
    public static final Symbol TASK_OPEN_16 = new Symbol("TASK_OPEN_16");
    public static final Symbol RING_BLUE_16 = new Symbol("RING_BLUE_16");
    public static final Symbol RING_BLUE_INNER_BLUE_16 = new Symbol("RING_BLUE_INNER_BLUE_16");
    public static final Symbol SMALL_IMPORT = new Symbol("SMALL_IMPORT");
    public static final Symbol FOLDER = new Symbol("FOLDER");
    public static final Symbol DATABASE_GREEN = new Symbol("DATABASE_GREEN");
    public static final Symbol DATABASE_YELLOW_COPY = new Symbol("DATABASE_YELLOW_COPY");
    public static final Symbol DATABASE_BLUE = new Symbol("DATABASE_BLUE");
    public static final Symbol LOCKED_16 = new Symbol("LOCKED_16");
    public static final Symbol COPY_16 = new Symbol("COPY_16");
    public static final Symbol SAVE_16 = new Symbol("SAVE_16");
    public static final Symbol CLOSE_DOOR_16 = new Symbol("CLOSE_DOOR_16");
    public static final Symbol SQUARE_BLUE_16 = new Symbol("SQUARE_BLUE_16");
    public static final Symbol OK_16 = new Symbol("OK_16");
    public static final Symbol BII_CUBES_BLUE = new Symbol("BII_CUBES_BLUE");
    public static final Symbol DELETE_16 = new Symbol("DELETE_16");
    public static final Symbol SERIALLETTER_16 = new Symbol("SERIALLETTER_16");
    public static final Symbol SQUARE_GREY_16 = new Symbol("SQUARE_GREY_16");
    public static final Symbol CLIP_16 = new Symbol("CLIP_16");
    public static final Symbol SCALES = new Symbol("SCALES");
    public static final Symbol ARROW_LEFT_RIGHT_BLUE_16 = new Symbol("ARROW_LEFT_RIGHT_BLUE_16");
    public static final Symbol MEETING_16 = new Symbol("MEETING_16");
    public static final Symbol WARNING_OVERLAY = new Symbol("WARNING_OVERLAY");
    public static final Symbol FLAG_GERMANY = new Symbol("FLAG_GERMANY");
    public static final Symbol FLAG_FRANCE = new Symbol("FLAG_FRANCE");
    public static final Symbol FLAG_SPAIN = new Symbol("FLAG_SPAIN");
    public static final Symbol FLAG_EU = new Symbol("FLAG_EU");
    public static final Symbol FLAG_USA = new Symbol("FLAG_USA");
    public static final Symbol FLAG_RUSSIA = new Symbol("FLAG_RUSSIA");
    public static final Symbol FLAG_CHINA = new Symbol("FLAG_CHINA");
    public static final Symbol SQUARE_YELLOW_16 = new Symbol("SQUARE_YELLOW_16");
    public static final Symbol FOLDER_RED_16 = new Symbol("FOLDER_RED_16");

    private Symbol(String name) {
        super(name);
    }

    public static Symbol createCascadingSymbol(Symbol... parts) {
        return new Symbol(Arrays.stream(parts).map(Symbol::toString).collect(Collectors.joining("+")));
    }

    /** Symbols shown on top of each other. */
    public static Symbol createMultiSymbol(Symbol... parts) {
        return createCascadingSymbol(parts);
    }

    @Override
    public SimpleData.Type<Symbol, String> getDataType() {
        return TYPE;
    }
    public static final Symbol FOLDER_BLUE_16 = new Symbol("FOLDER_BLUE_16");
    public static final Symbol SMALL_WARNING_16 = new Symbol("SMALL_WARNING_16");
    public static final Symbol FOLDER_EXPANSION_CONTROL_16 = new Symbol("FOLDER_EXPANSION_CONTROL_16");
    public static final Symbol FOLDER_EXPANSION_CONTROL_24 = new Symbol("FOLDER_EXPANSION_CONTROL_24");
    public static final Symbol SMALL_INFORMATION_16 = new Symbol("SMALL_INFORMATION_16");
    public static final Symbol DESIGNMODE_16 = new Symbol("DESIGNMODE_16");
    public static final Symbol FIND_16 = new Symbol("FIND_16");
    public static final Symbol FIND_24 = new Symbol("FIND_24");
    public static final Symbol DIFFERENCE_ELIMINATION_16 = new Symbol("DIFFERENCE_ELIMINATION_16");
    public static final Symbol CREATE_16 = new Symbol("CREATE_16");
    public static final Symbol REFRESH_16 = new Symbol("REFRESH_16");
    public static final Symbol FOLDER_GRAY_16 = new Symbol("FOLDER_GRAY_16");
    public static final Symbol IMAGE_TIP_16 = new Symbol("IMAGE_TIP_16");
    public static final Symbol WARNING_16 = new Symbol("WARNING_16");
    public static final Symbol CONFIG_16 = new Symbol("CONFIG_16");
    public static final Symbol PRINT_16 = new Symbol("PRINT_16");
    public static final Symbol CUT_16 = new Symbol("CUT_16");
    public static final Symbol PASTE_16 = new Symbol("PASTE_16");

    /** Icon ids number the symbols' names in the order the ids are first asked for. */
    private static final java.util.List<String> ICON_NAMES = new java.util.ArrayList<>();

    public int getIconID() {
        synchronized (ICON_NAMES) {
            String name = String.valueOf(this);
            if (!ICON_NAMES.contains(name)) {
                ICON_NAMES.add(name);
            }
            return ICON_NAMES.indexOf(name);
        }
    }

    /** The symbol with the icon id; NIL for an id never given. */
    public static Symbol valueOf(int iconID) {
        synchronized (ICON_NAMES) {
            return iconID >= 0 && iconID < ICON_NAMES.size() ? new Symbol(ICON_NAMES.get(iconID)) : NIL;
        }
    }
    public static final Symbol ERROR_16 = new Symbol("ERROR_16");
    public static final Symbol ASSIGN_SELECTION_RIGHT_16 = new Symbol("ASSIGN_SELECTION_RIGHT_16");
    public static final Symbol SMALL_FLASH_16 = new Symbol("SMALL_FLASH_16");
    public static final Symbol LEGALENTITYPARTNER_16 = new Symbol("LEGALENTITYPARTNER_16");
    public static final Symbol UNDO_16 = new Symbol("UNDO_16");
    public static final Symbol SORT_A_TO_Z_16 = new Symbol("SORT_A_TO_Z_16");
    public static final Symbol SORT_Z_TO_A_16 = new Symbol("SORT_Z_TO_A_16");
    public static final Symbol SMALL_LOCK_16 = new Symbol("SMALL_LOCK_16");
}
