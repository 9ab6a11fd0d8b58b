// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.util.compiler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import com.calnolio.common.ide.java.CompilerInfo;

/** Compiles Java sources in memory with the JDK's compiler (javax.tools). */
public final class DynamicCompiler {

    private static final DynamicCompiler INSTANCE = new DynamicCompiler();

    public static DynamicCompiler instance() {
        return INSTANCE;
    }

    public CompilationResult compile(List<CompilationUnit> units, boolean debugInfo, List<String> classPath, CompilerInfo compilerInfo) {
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        if (compiler == null) {
            return new CompilationResult(false, List.of("No Java compiler in this runtime"), Map.of());
        }
        List<JavaFileObject> sources = new ArrayList<>();
        for (CompilationUnit unit : units) {
            sources.add(new SimpleJavaFileObject(URI.create("string:///" + unit.getClassName().replace('.', '/') + ".java"), JavaFileObject.Kind.SOURCE) {
                @Override
                public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                    return unit.getSourceCode();
                }
            });
        }
        List<String> options = new ArrayList<>(compilerInfo.getOptions());
        options.add(debugInfo ? "-g" : "-g:none");
        if (!classPath.isEmpty()) {
            options.add("-classpath");
            options.add(String.join(File.pathSeparator, classPath));
        }
        Map<String, byte[]> classFiles = new LinkedHashMap<>();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        StandardJavaFileManager standard = compiler.getStandardFileManager(diagnostics, null, null);
        JavaFileManager fileManager = new ForwardingJavaFileManager<>(standard) {
            @Override
            public JavaFileObject getJavaFileForOutput(Location location, String className, JavaFileObject.Kind kind, FileObject sibling) {
                return new SimpleJavaFileObject(URI.create("mem:///" + className.replace('.', '/') + kind.extension), kind) {
                    @Override
                    public OutputStream openOutputStream() {
                        return new ByteArrayOutputStream() {
                            @Override
                            public void close() {
                                classFiles.put(className, toByteArray());
                            }
                        };
                    }
                };
            }
        };
        boolean successful = compiler.getTask(null, fileManager, diagnostics, options, null, sources).call();
        List<String> messages = new ArrayList<>();
        for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics()) {
            messages.add(diagnostic.getKind() + " " + (diagnostic.getSource() == null ? "" : diagnostic.getSource().getName() + ":" + diagnostic.getLineNumber() + " ")
                    + diagnostic.getMessage(null));
        }
        return new CompilationResult(successful, messages, successful ? classFiles : Map.of());
    }
}
