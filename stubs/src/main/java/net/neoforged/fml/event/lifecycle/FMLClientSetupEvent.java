package net.neoforged.fml.event.lifecycle;

/** Stand-in for NeoForge's FMLClientSetupEvent: posted on the mod bus once the client exists. */
public class FMLClientSetupEvent extends ParallelDispatchEvent {}
