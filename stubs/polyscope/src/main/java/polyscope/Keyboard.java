/*
 * Part of the stand-in of the host program PolyScope: its on-screen keyboards and keypads and
 * their input validators.
 */
package polyscope;

import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidationFactory;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardTextInput;

import java.awt.GraphicsEnvironment;
import java.util.function.Function;
import java.util.function.Predicate;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * With a display, show opens an input dialog. Headless, the keyboard stays open as the pending
 * input until something is entered into it. A value that the validator rejects shows the
 * validator's message and is not handed to the callback.
 */
public class Keyboard implements KeyboardInputFactory, InputValidationFactory {
    private PendingInput pending;

    /** @return the keyboard that is open headless, or null */
    public synchronized PendingInput pendingInput() {
        return pending;
    }

    public KeyboardTextInput createStringKeyboardInput() {
        return new TextInput();
    }

    public KeyboardTextInput createIPAddressKeyboardInput() {
        return new TextInput();
    }

    public KeyboardNumberInput<Integer> createIntegerKeypadInput() {
        return new NumberInput<Integer>(text -> Integer.valueOf(text.trim()));
    }

    public KeyboardNumberInput<Double> createDoubleKeypadInput() {
        return new NumberInput<Double>(text -> Double.valueOf(text.trim()));
    }

    public InputValidator<Integer> createIntegerRangeValidator(int min, int max) {
        return new Validator<Integer>("Enter a whole number from " + min + " to " + max, v -> v >= min && v <= max);
    }

    public InputValidator<Double> createDoubleRangeValidator(double min, double max) {
        return new Validator<Double>("Enter a number from " + min + " to " + max, v -> v >= min && v <= max);
    }

    public InputValidator<String> createStringLengthValidator(int min, int max) {
        return new Validator<String>("Enter " + min + " to " + max + " characters",
                v -> v.length() >= min && v.length() <= max);
    }

    static class Validator<T> implements InputValidator<T> {
        final String message;
        final Predicate<T> accepts;

        Validator(String message, Predicate<T> accepts) {
            this.message = message;
            this.accepts = accepts;
        }
    }

    /** A keyboard open headless: enter types a value into it and presses OK. */
    public interface PendingInput {
        /**
         * Hands the value to the plug-in's callback and closes the keyboard.
         *
         * @throws IllegalArgumentException with the validator's message when the value is
         *         rejected; the keyboard then stays open and nothing is called back
         */
        void enter(String text);
    }

    class Input<T> {
        private final Function<String, T> parser;
        private T initialValue;
        private Validator<T> validator;

        Input(Function<String, T> parser) {
            this.parser = parser;
        }

        public void setInitialValue(T value) {
            initialValue = value;
        }

        public void setErrorValidator(InputValidator<T> validator) {
            this.validator = (Validator<T>) validator;
        }

        public void show(JComponent component, KeyboardInputCallback<T> callback) {
            if (GraphicsEnvironment.isHeadless()) {
                synchronized (Keyboard.this) {
                    pending = new PendingInput() {
                        public void enter(String text) {
                            T value = accept(text);
                            synchronized (Keyboard.this) {
                                if (pending == this) {
                                    pending = null;
                                }
                            }
                            callback.onOk(value);
                        }
                    };
                }
                return;
            }
            String text = JOptionPane.showInputDialog(component, "Enter a value",
                    initialValue == null ? "" : String.valueOf(initialValue));
            if (text == null) {
                return;
            }
            T value;
            try {
                value = accept(text);
            } catch (IllegalArgumentException e) {
                JOptionPane.showMessageDialog(component, e.getMessage(), "Invalid input", JOptionPane.ERROR_MESSAGE);
                return;
            }
            callback.onOk(value);
        }

        /** @throws IllegalArgumentException with the message shown to the user */
        T accept(String text) {
            String error;
            try {
                T value = parser.apply(text);
                if (validator == null || validator.accepts.test(value)) {
                    return value;
                }
                error = validator.message;
            } catch (NumberFormatException e) {
                error = "Not a number: " + text;
            }
            System.err.println(error);
            throw new IllegalArgumentException(error);
        }
    }

    class TextInput extends Input<String> implements KeyboardTextInput {
        TextInput() {
            super(text -> text);
        }
    }

    class NumberInput<T extends Number> extends Input<T> implements KeyboardNumberInput<T> {
        NumberInput(Function<String, T> parser) {
            super(parser);
        }
    }
}
